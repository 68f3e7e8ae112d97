/*
 * Registers a new account from a phone number, an SMS verification code and a password. The last
 * code the server returned, and the phone it was sent to, are cached in shared preferences and
 * reloaded in onCreate. validateForm checks the typed code against that cache. onSmsCodeRequesting
 * only asks the server for a new code when nothing is cached or the phone differs. After a
 * successful registration the returned user is saved, registered through EaseMobManager, and
 * MainActivity replaces this screen.
 */
package com.selnomex.jdb.user.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseFormActivity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.bean.UserEntity;
import com.selnomex.jdb.user.easemob.EaseMobManager;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.util.StringUtil;

public class RegistActivity extends BaseFormActivity implements View.OnClickListener {

	private EditText mPhone;
	private EditText mCode;
	private EditText mPwd;
	private ImageView mShow;
	/**
	 * True while the password is shown as plain text; the eye icon toggles it.
	 */
	private boolean isShow = false;
	TextView mCodeBtn;

	/**
	 * Last SMS code from the server and the phone number it was sent to. Both stay null until a
	 * code is restored or fetched, and validateForm needs both to match the form.
	 */
	String mVerifyCode = null;
	String mCodePhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist);
		setTitle("注册鉴定宝");
		// Restoring the cached code lets a user who reopens this screen register without
		// requesting another SMS.
		mVerifyCode = SharedPreUtil.getSmsCode(this, "sms_regist");
		mCodePhone = SharedPreUtil.getValue(this, "sms_regist_phone");
		mPhone = (EditText) findViewById(R.id.phone);
		mCode = (EditText) findViewById(R.id.code);
		mPwd = (EditText) findViewById(R.id.pwd);
		mCodeBtn = (TextView) findViewById(R.id.getcode);
		mShow = (ImageView) findViewById(R.id.show);
		findViewById(R.id.regist).setOnClickListener(this);
		findViewById(R.id.protocol).setOnClickListener(this);
		mShow.setOnClickListener(this);
		mCodeBtn.setOnClickListener(this);

		mPwd.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode:
			onSmsCodeRequesting();
			break;
		case R.id.show:
			// Branches on the old state, then flips the flag, so isShow describes what is now on
			// screen.
			if (isShow) {
				mPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mShow.setImageResource(R.drawable.eye);
			} else {
				mPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mShow.setImageResource(R.drawable.eyehover);
			}
			isShow = !isShow;
			break;
		case R.id.regist:
			submit();
			break;
		case R.id.protocol:
			Toast.makeText(this, "点击用户协议", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void submit() {
		// validate
		String username = mPhone.getText().toString();
		String code = mCode.getText().toString();
		String pwd = mPwd.getText().toString();

		if (validateForm(username, code, pwd)) {
			// The progress dialog is dismissed at the start of the callback, before either branch
			// runs.
			showProgressDialog();
			NetController.regist(username, pwd, code, new NetController.DefaultNetCallback() {
				@Override
				public void onNetComplete(ResultEntity resultEntity) {
					dismissProgressDialog();
					// 保存到本地
					if (resultEntity.getIsSuccess()) {
						// On success the payload is cast to UserEntity, and its user name is also
						// passed to EaseMobManager.regist; finish() keeps Back from returning to
						// the filled form.
						UserEntity user = (UserEntity) resultEntity.getData();
						SharedPreUtil.saveUser(user);
						EaseMobManager.regist(RegistActivity.this, user.getUserName());
						startActivity(new Intent(RegistActivity.this, MainActivity.class));
						finish();
					} else {
						toastMsg(resultEntity.getMsg());
					}
				}
			});
		}
	}

	/**
	 * Checks run in order (phone pattern, code, password length) and only the first failure's
	 * message is shown. A code sent to one number is rejected if the phone field was later changed
	 * to another number. A password of "12345" fails and "123456" passes.
	 */
	private boolean validateForm(String username, String code, String pwd) {
		if (!StringUtil.patternCellPhoneNumber(username)) {
			toastMsg("请输入正确的手机号码");
			return false;
		}

		if (TextUtils.isEmpty(code) || !code.equals(mVerifyCode) || !username.equals(mCodePhone)) {
			toastMsg("请输入正确的验证码");
			return false;
		}

		if (pwd == null || pwd.length() < 6) {
			toastMsg("密码至少6位");
			return false;
		}
		return true;
	}

	private void onSmsCodeRequesting() {
		String phone = mPhone.getText().toString();
		if (!StringUtil.patternCellPhoneNumber(phone)) {
			toastMsg("请输入正确的手机号码");
			return;
		}

		// Disabling the button at once stops repeated taps from starting a second countdown
		// thread; only the end of this thread re-enables it.
		mCodeBtn.setEnabled(false);
		new Thread() {
			int time = 120;

			public void run() {
				if (StringUtil.isNullOrEmpty(mVerifyCode) || !phone.equals(mCodePhone)) {
					// On success the code and phone are kept both in memory and in preferences, so
					// a later onCreate restores them.
					NetController.getSms(phone, "", new NetController.DefaultNetCallback() {
						@Override
						public void onNetComplete(ResultEntity resultEntity) {
							if (resultEntity == null) {
								toastMsg("结果为空");
							} else if (!resultEntity.getIsSuccess()) {
								toastMsg(resultEntity.getMsg());
							} else {
								mVerifyCode = (String) resultEntity.getData();
								SharedPreUtil.saveSmsCode(RegistActivity.this, "sms_regist", mVerifyCode);
								mCodePhone = phone;
								SharedPreUtil.putValue(RegistActivity.this, "sms_regist_phone", phone);
							}
						}
					});
				} else {
					runOnUiThread(() -> toastMsg("短信已发送到本地，无需再次获取"));
				}

				// Ticks once per second, showing 120 down to 1 (about two minutes), and stops
				// early once the activity is destroyed; an interrupted sleep still counts as a
				// tick.
				while (time > 0 && !isDestroyed()) {
					runOnUiThread(() -> mCodeBtn.setText("获取中（" + time + "）"));
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					time--;
				}
				runOnUiThread(() -> {
					mCodeBtn.setEnabled(true);
					mCodeBtn.setText("获取验证码");
				});
			}
		}.start();
	}

}
