/*
 * Sends the user's feedback text, with the saved user name, to the server through
 * NetController.suggest, with a progress dialog shown during the request. Empty or whitespace-only
 * input is rejected before any request is made.
 */
package com.selnomex.jdb.user.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseFormActivity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.util.SharedPreUtil;

public class SuggestActivity extends BaseFormActivity implements View.OnClickListener {

	private EditText mSuggest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_suggest);
		setTitle("意见反馈");
		mSuggest = (EditText) findViewById(R.id.suggest);

		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submit();
			break;
		}
	}

	@Override
	protected void submit() {
		String content = mSuggest.getText().toString();
		// Trimming means input such as three spaces counts as empty and is rejected.
		if (content == null || content.trim().length() == 0) {
			toastMsg("请输入反馈内容");
			return;
		}

		showProgressDialog();
		NetController.suggest(SharedPreUtil.getUserName(this), content, new NetController.DefaultNetCallback() {
			@Override
			public void onNetComplete(ResultEntity resultEntity) {
				dismissProgressDialog();
				if (resultEntity.getIsSuccess()) {
					toastMsg("反馈成功，感谢您的意见和建议！");
					// The field is cleared only on success; on failure the text stays so the user
					// can retry.
					mSuggest.setText("");
				} else {
					toastMsg(resultEntity.getMsg());
				}
			}
		});
	}

}
