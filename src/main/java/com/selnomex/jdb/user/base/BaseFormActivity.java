/*
 * Base for form screens: a field that uses this activity as its editor action listener submits the
 * form through the subclass's submit on a keyboard action or the Enter key. The text watcher
 * methods are empty, so subclasses override only the ones they need.
 */
package com.selnomex.jdb.user.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 表单页面的父类：输入框的软键盘动作（完成、前往、发送、下一项）或回车键提交表单
 */
public abstract class BaseFormActivity extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * 提交表单
     */
    protected abstract void submit();

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Each of these four keyboard actions submits and is consumed, Next included, so focus
        // does not move on to another field.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT) {
            submit();
            return true;
        }
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Enter reports both its down and its up; only the down submits.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                submit();
            }
            return true;
        }
        // Other actions return false so the system handles them as usual.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
