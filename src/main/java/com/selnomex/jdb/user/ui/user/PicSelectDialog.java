/*
 * Centered dialog with three buttons whose clicks are reported to a SelectListener by view id. The
 * constructor inflates dialog_pic_select, wires the gallery, camera and cancel views to this
 * dialog, and sizes the window. delStyle can then relabel the same three buttons as a set-default,
 * edit and delete menu.
 */
package com.selnomex.jdb.user.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnomex.jdb.user.R;

public class PicSelectDialog extends Dialog implements View.OnClickListener{

	private Context mContext;
	private SelectListener mSelectListener;
	
	public PicSelectDialog(Context context, SelectListener listener) {
		super(context, R.style.custom_dialog);
		
		mContext = context;
		mSelectListener = listener;
		initDialog(R.layout.dialog_pic_select);
	}
	
	/**
	 * Works only after the constructor has set the content view; it returns this so it can be
	 * chained onto construction.
	 */
	public PicSelectDialog delStyle(){
		((TextView)findViewById(R.id.gallery)).setText("设为默认");
		((TextView)findViewById(R.id.camera)).setText("编辑");
		
		TextView delete = ((TextView)findViewById(R.id.cancel));
		delete.setText("删除");
		delete.setTextColor(getContext().getResources().getColor(R.color.font_normal));
		return this;
	}
	
	private void initDialog(int res) {
		View layout = LayoutInflater.from(mContext).inflate(res, null);
		setListener(layout);
		setContentView(layout);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.alpha = 1;
		// Uses 80% of the screen width; for example, a 1080px-wide screen gives 864px.
		lp.width = getDialogWidth();
		this.getWindow().setAttributes(lp);
		this.setCanceledOnTouchOutside(true);// 点击外部取消dialog
	}

	private int getDialogWidth() {
		DisplayMetrics outMetrics = mContext.getResources().getDisplayMetrics();

		return (int) (outMetrics.widthPixels * 0.8f);
	}

	private void setListener(View layout) {
		layout.findViewById(R.id.gallery).setOnClickListener(this);
		layout.findViewById(R.id.camera).setOnClickListener(this);
		layout.findViewById(R.id.cancel).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Dismisses first, then passes the clicked id to the listener, so cancel is reported as
		// well; the listener must be non-null.
		this.dismiss();
		
		mSelectListener.onSelect(view.getId());
	}
	
	public interface SelectListener{
		public void onSelect(int id);
	}
}
