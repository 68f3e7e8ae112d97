package com.selnomex.jdb.user.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnomex.jdb.user.R;

/**
 * 自定义dialog <br>
 */
public class CustomDialog extends Dialog {

	/** 默认布局 */
	private final int DEFAULT_LAYOUT = R.layout.dialog_normal;
	
	private TextView mTitle;

	private TextView mMsg;

	private TextView mLeftBtn;

	private TextView mCenterBtn;

	private TextView mRightBtn;
	
	private Context mContext;
	
	/** 是否可以back */
	private boolean isCanBack = true;

	/**
	 * 对话框回调函数
	 * 
	 */
	public static interface CallBack {
		/** 返回事件 */
		public void onBackPressed();
	}
	
	/** 返回按钮回调 */
	private CallBack mCb;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public CustomDialog(Context context) {
		// 样式
		super(context, R.style.custom_dialog);
		// mContext must be set before initDialog, which inflates with it. The layout must hold
		// views with ids title, content, left, center and right; a missing one leaves its field
		// null and its setter fails.
		mContext = context;
		// 初始化
		initDialog(DEFAULT_LAYOUT);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param layoutId
	 *            自定义的layoutId
	 */
	public CustomDialog(Context context, int layoutId) {
		super(context, R.style.custom_dialog);
		mContext = context;
		// 初始化
		initDialog(layoutId);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param callBack
	 *            back事件回调
	 */
	public CustomDialog(Context context, CallBack callBack) {
		super(context, R.style.custom_dialog);
		mContext = context;
		// 初始化
		initDialog(DEFAULT_LAYOUT);
		// 赋值
		mCb = callBack;
	}

	/**
	 * Back dismisses only while isCanBack is true. Otherwise the key goes to mCb, and with no
	 * callback it is ignored.
	 */
	@Override
	public void onBackPressed() {
		// 是否可以back
		if (isCanBack) {
			// 隐藏弹出框
			super.onBackPressed();
		} else if (null != mCb) {
			// 回调返回事件
			mCb.onBackPressed();
		}
	}

	/**
	 * 初始化Dialog
	 * 
	 */ 
	private void initDialog(int layoutId) { 
		// 取view
		View view = LayoutInflater.from(mContext).inflate(layoutId, null);
		// 取title textview
		mTitle = (TextView) view.findViewById(R.id.title);
		// 取msg textview
		mMsg = (TextView) view.findViewById(R.id.content);
		// 取left textview
		mLeftBtn = (TextView) view.findViewById(R.id.left);
		// 取center textview
		mCenterBtn = (TextView) view.findViewById(R.id.center);
		// 取right textview
		mRightBtn = (TextView) view.findViewById(R.id.right);
		// 设置 content
		setContentView(view);
		// 取 windows params
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 设置位置-居中
		lp.gravity = Gravity.CENTER;
		// 窗口不透明
		lp.alpha = 1.0f;
		// 设置宽度
		lp.width = getDialogWidth();
		// 设置 windows params
		getWindow().setAttributes(lp);
		// 点击外部区域可关闭
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 设置title
	 * 
	 * @param title
	 * @return
	 */
	public CustomDialog setTitle(String title) {
		// This String overload fills the layout's title view. Dialog.setTitle(CharSequence) still
		// exists and sets the window title instead.
		mTitle.setText(title);
		return this;
	}

	/**
	 * 显示内容
	 * 
	 * @param message
	 * @return
	 */
	public CustomDialog setMessage(String message) {
		mMsg.setText(message);
		return this;
	}

	/**
	 * 设置是否可以点击返回键退出
	 * 
	 * @param isCanBack
	 * @return
	 */
	public CustomDialog setCanBack(boolean isCanBack) {
		// setCancelable(false) also stops the outside-touch close set in initDialog, and the back
		// key then goes to the callback.
		this.isCanBack = isCanBack;
		// 设置是否可以back
		setCancelable(isCanBack);
		return this;
	}

	/**
	 * positive button不可见
	 * 
	 * @return
	 */
	public CustomDialog setPositiveButtonGone() {
		// Left is the positive button, right the negative and center the neutral.
		mLeftBtn.setVisibility(View.GONE);
		return this;
	}

	/**
	 * 用于设置确定按钮的文字和点击事件，并显示按钮
	 * 
	 * @param text
	 *            按钮文字
	 * @param listener
	 *            点击事件
	 * @return
	 */
	public CustomDialog setPositiveButton(String text, View.OnClickListener listener) {
		// 设置名称
		mLeftBtn.setText(text);
		mLeftBtn.setOnClickListener(listener);
		mLeftBtn.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 用于设置确定按钮的点击事件，并显示按钮
	 * 
	 * @param listener
	 *            点击事件
	 * @return
	 */
	public CustomDialog setPositiveButton(View.OnClickListener listener) {
		mLeftBtn.setOnClickListener(listener);
		mLeftBtn.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 用于设置中间按钮的文字和点击事件，并显示按钮
	 * 
	 * @param text
	 *            按钮文字
	 * @param listener
	 *            点击事件
	 * @return
	 */
	public CustomDialog setNeutralButton(String text, View.OnClickListener listener) {
		mCenterBtn.setVisibility(View.VISIBLE);
		// 设置名称
		mCenterBtn.setText(text);
		mCenterBtn.setOnClickListener(listener);
		mCenterBtn.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 用于设置取消按钮的文字和点击事件，并显示按钮
	 * 
	 * @param text
	 *            按钮文字
	 * @param listener
	 *            点击事件
	 * @return
	 */
	public CustomDialog setNegativeButton(String text, View.OnClickListener listener) {
		// 设置名称
		mRightBtn.setText(text);
		mRightBtn.setOnClickListener(listener);
		mRightBtn.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 用于设置取消按钮的点击事件，并显示按钮
	 * 
	 * @param listener
	 *            点击事件
	 * @return
	 */
	public CustomDialog setNegativeButton(View.OnClickListener listener) {
		mRightBtn.setOnClickListener(listener);
		mRightBtn.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 设置dialog的宽 返回屏幕宽的80%
	 * 
	 * @return
	 */
	private int getDialogWidth() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Example: a 1080 px wide screen gives 864 px.
		return (int) (dm.widthPixels * 0.8f);
	}
}
