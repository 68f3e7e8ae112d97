/*
 * Login screen that forwards straight to MainActivity when preferences already mark the user as
 * logged in. Otherwise it validates phone and password locally, calls NetController.login, and
 * saves the returned UserEntity. The static mActivity holds this instance from onStop until
 * onDestroy, so destroyActivity can finish the login screen from elsewhere. The clear button is
 * visible only while the phone field has text.
 */
package com.selnomex.jdb.user.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseFormActivity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.bean.UserEntity;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.util.StringUtil;

public class LoginActivity extends BaseFormActivity implements View.OnClickListener {

    private EditText mPhone;
    private EditText mPwd;
    private View mClear;

    /**
     * Set in onStop and cleared in onDestroy or destroyActivity. It holds this instance only after
     * the screen has been stopped at least once.
     */
    private static LoginActivity mActivity = null;
    /**
     * Finishes the stopped instance and drops the reference. It does nothing if no instance is
     * held.
     */
    public static void destroyActivity() {
        if (null != mActivity) {
            mActivity.finish();
            mActivity = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is finished here, but setup below still runs because there is no return.
        if (SharedPreUtil.getLoginState(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        setContentView(R.layout.user_login);
        setTitle("登录鉴定宝");

        mPhone = (EditText) findViewById(R.id.phone);
        mPwd = (EditText) findViewById(R.id.pwd);
        mClear = findViewById(R.id.clear);

        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.regist).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
        mClear.setOnClickListener(this);

        // The activity serves as the TextWatcher, and afterTextChanged toggles the clear button.
        mPhone.addTextChangedListener(this);
        mPwd.setOnEditorActionListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivity = this;
    }

    @Override
    protected void onDestroy() {
        mActivity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                mPhone.setText("");
                break;

            case R.id.login:
                submit();
                break;

            case R.id.regist:
                Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                // Marks this launch with "fromLogin" under the shared extra key.
                intent.putExtra("howard_jdb_key_normal", "fromLogin");
                startActivity(intent);
                break;

            case R.id.forget:
                startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String phone = mPhone.getText().toString();
        // Empty text hides the button. Non-empty text shows it, and setVisibility is only called
        // when it is not already visible.
        if (phone == null || "".equals(mPhone.getText().toString())) {
            mClear.setVisibility(View.GONE);
        } else if (mClear.getVisibility() != View.VISIBLE) {
            mClear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void submit() {
        final String username = mPhone.getText().toString();
        String pwd = mPwd.getText().toString();
        if (validateForm(username, pwd)) {
            showProgressDialog();
            NetController.login(username, pwd, new NetController.DefaultNetCallback() {
                @Override
                public void onNetComplete(ResultEntity result) {
                    dismissProgressDialog();
                    if (result.getIsSuccess()) {
                        UserEntity user = (UserEntity) result.getData();
                        SharedPreUtil.saveUser(user);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and
                        // closes the activities above it. This screen is not finished here; once
                        // stopped it is reachable through destroyActivity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        toastMsg(result.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Purely local checks: the phone pattern first, then a length of at least 6. Example: "12345"
     * fails and "123456" passes.
     */
    private boolean validateForm(String username, String pwd) {

        boolean isSuccess = false;
        if (!StringUtil.patternCellPhoneNumber(username)) {
            toastMsg("请输入正确的手机号码");
        } else if (pwd == null || pwd.length() < 6) {
            toastMsg("密码至少6位");
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }
}
