/*
 * Password-change screen: it collects the old, new and confirmation passwords, checks them
 * locally, then sends the change for the stored user name and closes on success. onCreate wires
 * the submit button, the eye icon and the confirm field's keyboard action to this activity.
 * submit() reads the three fields and runs validateForm; only when that passes does it show a
 * progress dialog and call NetController.modifyPwd. The callback dismisses the dialog before
 * either finishing or showing the server's message.
 */
package com.selnomex.jdb.user.ui.user;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseFormActivity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.util.SharedPreUtil;

/**
 * 修改密码
 */
public class ModifyActivity extends BaseFormActivity implements View.OnClickListener {

    private EditText mOld, mNew, mConfirm;
    private ImageView mShow;
    /**
     * True while the new-password field shows plain text; it starts false to match the masked
     * default and flips after every eye tap.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_modify);
        setTitle("修改密码");

        mOld = (EditText) findViewById(R.id.old);
        mNew = (EditText) findViewById(R.id.newer);
        mConfirm = (EditText) findViewById(R.id.confirm);
        mShow = (ImageView) findViewById(R.id.show);

        findViewById(R.id.submit).setOnClickListener(this);
        mShow.setOnClickListener(this);
        // ModifyActivity declares only OnClickListener, so the editor-action listener interface
        // this activity satisfies comes from BaseFormActivity.
        mConfirm.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                submit();
                break;
            case R.id.show:
                // Only the new-password field is switched; the old and confirm fields stay masked.
                if (isShow) {
                    mNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShow.setImageResource(R.drawable.eye);
                } else {
                    mNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShow.setImageResource(R.drawable.eyehover);
                }

                isShow = !isShow;
                break;
        }
    }

    @Override
    protected void submit() {
        String old = mOld.getText().toString();
        String newp = mNew.getText().toString();
        String conf = mConfirm.getText().toString();

        if (validateForm(old, newp, conf)) {
            showProgressDialog();
            NetController.modifyPwd(SharedPreUtil.getUserName(this), old, newp, new NetController.DefaultNetCallback() {
                @Override
                public void onNetComplete(ResultEntity result) {

                    // Dismissed before branching so the progress dialog closes on both success and
                    // failure.
                    dismissProgressDialog();

                    if (result.getIsSuccess()) {
                        toastMsg("修改成功");
                        finish();
                    } else {
                        toastMsg(result.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted: old length at least 6,
     * new length at least 6, then an exact match with the confirmation. For example, old "12345"
     * fails at the first check even if new and confirm match. Null inputs count as too short.
     */
    private boolean validateForm(String old, String newp, String confirm) {
        boolean result = false;

        if (old != null && old.length() >= 6) {
            if (newp != null && newp.length() >= 6) {
                if (newp.equals(confirm)) {
                    result = true;
                } else {
                    toastMsg("两次密码输入不一致");
                }
            } else {
                toastMsg("新密码至少6位");
            }
        } else {
            toastMsg("旧密码至少6位");
        }

        return result;
    }
}
