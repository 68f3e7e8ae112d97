/*
 * Drives the password screens against the backend from AppHost and checks the stored password in
 * the server's users map. The forget flow requests an SMS code. It is refused with a wrong code,
 * then accepted with the server's code. The modify flow changes a signed-in user's password
 * through the keyboard's done action. Both tests read the server only while holding its monitor.
 */
package com.selnomex.jdb.user.ui.user;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Reads the passWord field of the user stored for the phone, under the server's monitor like
     * every server read in these tests.
     */
    private static String password(BackendServer server, String phone) {
        synchronized (server) {
            return server.users.get(phone).getString("passWord");
        }
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        BackendServer server = AppHost.backend();
        String phone = AppHost.newPhone();
        AppHost.signedIn(phone, "secret1");
        // The account stays on the server with secret1 while the device's stored user is cleared,
        // so the forget screen runs signed out.
        SharedPreUtil.clearUser(RuntimeEnvironment.getApplication());
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.phone)).setText(phone);
        forget.findViewById(R.id.getcode).performClick();
        // The server's code is read only after the activity has stored a code under sms_forget.
        AppHost.until(() -> SharedPreUtil.getSmsCode(forget, "sms_forget") != null);
        String code;
        synchronized (server) {
            code = server.smsCodes.get(phone);
        }
        // the code kept on the phone is altered: the server still checks the one it sent
        String wrong = code.equals("123456") ? "654321" : "123456";
        // wrong always differs from code: a code of 123456 gives 654321, any other code gives
        // 123456.
        forget.mVerifyCode = wrong;
        ((EditText) forget.findViewById(R.id.code)).setText(wrong);
        ((EditText) forget.findViewById(R.id.pwd)).setText("secret2");
        forget.findViewById(R.id.submit).performClick();
        assertEquals("验证码错误", LoginActivityTest.toastAfter(0));
        // The refused attempt leaves the password at secret1.
        assertEquals("secret1", password(server, phone));

        forget.mVerifyCode = code;
        ((EditText) forget.findViewById(R.id.code)).setText(code);
        forget.findViewById(R.id.submit).performClick();
        assertEquals("找回密码成功", LoginActivityTest.toastAfter(1));
        assertEquals("secret2", password(server, phone));
        assertEquals(true, forget.isFinishing());
    }

    @Test
    public void theSignedInUserChangesThePassword() {
        BackendServer server = AppHost.backend();
        String phone = AppHost.newPhone();
        AppHost.signedIn(phone, "secret1");
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.old)).setText("secret1");
        ((EditText) modify.findViewById(R.id.newer)).setText("secret3");
        EditText confirm = (EditText) modify.findViewById(R.id.confirm);
        confirm.setText("secret3");

        // Submitting goes through the done action of the confirm field, with no button click.
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("修改成功", LoginActivityTest.toastAfter(0));
        assertEquals("secret3", password(server, phone));
        assertEquals(true, modify.isFinishing());
    }
}
