/*
 * Resets a forgotten password using a phone number and an SMS verification code. The last code
 * received and the phone it was sent to are kept in shared preferences under the "sms_forget"
 * keys. onCreate loads them, and validateForm checks them locally before NetController.forget is
 * called. Asking for a code starts a worker thread. That thread only calls the server when no
 * cached code exists or the phone has changed, then counts down 120 seconds on the button before
 * enabling it again. The getSms callback writes mVerifyCode and mCodePhone, which validateForm
 * then reads.
 */
package com.selnomex.jdb.user.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseFormActivity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.util.StringUtil;

public class ForgetActivity extends BaseFormActivity implements View.OnClickListener {

    private EditText mPhone;
    private EditText mCode;
    private EditText mPwd;
    TextView mCodeBtn;

    private ImageView mShow;
    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    private boolean isShow = false;
    /**
     * Last SMS code received. It is null until one has been saved, and is reloaded from
     * preferences so it survives a restart.
     */
    String mVerifyCode = null;
    /**
     * Phone number the cached code belongs to. validateForm requires the entered phone to equal
     * it.
     */
    String mCodePhone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_forget);
        setTitle("找回密码");

        // Restoring both values lets a code fetched in an earlier session still be used, and lets
        // the request thread skip sending it again.
        mVerifyCode = SharedPreUtil.getSmsCode(this, "sms_forget");
        mCodePhone = SharedPreUtil.getValue(this, "sms_forget_phone");

        mPhone = (EditText) findViewById(R.id.phone);
        mCode = (EditText) findViewById(R.id.code);
        mPwd = (EditText) findViewById(R.id.pwd);
        mCodeBtn = (TextView) findViewById(R.id.getcode);
        mShow = (ImageView) findViewById(R.id.show);

        findViewById(R.id.submit).setOnClickListener(this);
        mCodeBtn.setOnClickListener(this);
        mShow.setOnClickListener(this);

        // The activity itself is passed as the editor-action listener, so the handling comes from
        // BaseFormActivity.
        mPwd.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.submit:
                submit();
                break;

            case R.id.getcode:
                onSmsCodeRequesting();
                break;

            case R.id.show:
                // When the password is shown, the field is masked again and the plain eye icon
                // returns. Otherwise HideReturnsTransformationMethod shows plain text. The flag
                // flips afterwards in both cases.
                if (isShow) {
                    mPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShow.setImageResource(R.drawable.eye);
                } else {
                    mPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShow.setImageResource(R.drawable.eyehover);
                }
                isShow = !isShow;
                break;
        }
    }

    @Override
    protected void submit() {
        final String username = mPhone.getText().toString();
        final String code = mCode.getText().toString();
        final String pwd = mPwd.getText().toString();
        // The network call only happens when validation passes, and validation shows its own toast
        // on failure.
        if (validateForm(username, code, pwd)) {
            showProgressDialog();
            NetController.forget(username, pwd, code, new NetController.DefaultNetCallback() {
                @Override
                public void onNetComplete(ResultEntity result) {
                    dismissProgressDialog();
                    if (result.getIsSuccess()) {
                        SharedPreUtil.saveSmsCode(ForgetActivity.this, "sms_forget", code);
                        toastMsg("找回密码成功");
                        finish();
                    } else {
                        toastMsg(result.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Checks run in order and the first failure shows one toast and returns false. Example: a
     * valid phone with code "1234" while mVerifyCode is null fails at the code check. A password
     * of "abc12" (5 characters) fails the length check.
     */
    private boolean validateForm(String username, String code, String pwd) {

        boolean isSuccess = false;
        if (!StringUtil.patternCellPhoneNumber(username)) {
            toastMsg("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(code) || !code.equals(mVerifyCode) || !username.equals(mCodePhone)) {
            toastMsg("请输入正确的验证码");
        } else if (pwd == null || pwd.length() < 6) {
            toastMsg("密码至少6位");
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    private void onSmsCodeRequesting() {
        final String phone = mPhone.getText().toString();
        if (!StringUtil.patternCellPhoneNumber(phone)) {
            toastMsg("请输入正确的手机号码");
        } else {
            // The button is disabled before the thread starts, so taps during the countdown cannot
            // start a second thread.
            mCodeBtn.setEnabled(false);
            new Thread() {
                // Countdown in seconds (120). It lives on the anonymous Thread and is read by the
                // UI runnables posted below.
                int time = 2 * 60;

                @Override
                public void run() {

                    // The server is only asked when there is no cached code, or when the phone
                    // differs from the one the code was sent to. Otherwise the user is told the
                    // code is already stored locally.
                    if (StringUtil.isNullOrEmpty(mVerifyCode) || !phone.equals(mCodePhone)) {
                        NetController.getSms(phone, "1",
                                new NetController.DefaultNetCallback() {
                                    @Override
                                    public void onNetComplete(ResultEntity result) {
                                        if (result == null) {
                                            toastMsg("结果为空");
                                        } else if (!result.getIsSuccess()) {
                                            toastMsg(result.getMsg());
                                        } else {
                                            // Both values are persisted so they survive a restart
                                            // and feed validateForm.
                                            mVerifyCode = (String) result.getData();
                                            SharedPreUtil.saveSmsCode(ForgetActivity.this,
                                                    "sms_forget", mVerifyCode);
                                            mCodePhone = phone;
                                            SharedPreUtil.putValue(ForgetActivity.this, "sms_forget_phone", phone);
                                        }
                                    }
                                });
                    } else {
                        // toastMsg is posted to the UI thread because run() executes on the worker
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toastMsg("短信已发送到本地，无需再次获取");
                            }
                        });
                    }

                    // Each pass sleeps one second, so 120 passes take about two minutes. The loop
                    // stops early once the activity is destroyed.
                    while (time > 0 && !isDestroyed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCodeBtn.setText("获取中（" + time + "）");
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        time--;
                    }
                    // Runs after the loop ends, including the early exit on destroy, to re-enable
                    // the button and restore its label.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCodeBtn.setEnabled(true);
                            mCodeBtn.setText("获取验证码");
                        }
                    });
                }
            }.start();
        }
    }

}
