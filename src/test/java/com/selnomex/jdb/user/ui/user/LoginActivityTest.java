/*
 * Logs in against the backend: the account is created and then the local user is cleared, so the
 * screen starts logged out. A wrong password must show the server's message and leave the login
 * state false. The right password, sent with the keyboard's Done action, must store the user and
 * start MainActivity.
 */
package com.selnomex.jdb.user.ui.user;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Until a new toast shows; returns its text. */
    static String toastAfter(int shown) {
        AppHost.until(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneLogsInFromTheKeyboard() {
        AppHost.backend();
        String phone = AppHost.newPhone();
        AppHost.signedIn(phone, "secret1");
        // The account stays on the backend; only the copy on the device is removed.
        SharedPreUtil.clearUser(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText pwd = (EditText) login.findViewById(R.id.pwd);
        ((EditText) login.findViewById(R.id.phone)).setText(phone);

        pwd.setText("secret2");
        login.findViewById(R.id.login).performClick();
        // The toast text comes from the server's reply, and a failed login leaves the saved login
        // state false.
        assertEquals("密码错误", toastAfter(0));
        assertFalse(SharedPreUtil.getLoginState(login));

        pwd.setText("secret1");
        // The Done action on the password field submits like the login button.
        pwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.until(() -> SharedPreUtil.getLoginState(login));
        assertEquals(phone, SharedPreUtil.getUser(login).getUserName());
        // After a successful login, the next activity started is MainActivity.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
