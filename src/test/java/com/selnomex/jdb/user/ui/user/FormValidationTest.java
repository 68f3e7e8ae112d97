/*
 * Checks which message each form shows first for bad input. submit sets (field id, text) pairs and
 * returns the latest toast. Fields keep their text between submit calls on the same screen, so
 * each later case changes only the fields it names, and the order of the cases shows which check
 * runs first.
 */
package com.selnomex.jdb.user.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Which message each form shows first for bad input; nothing is sent (no progress dialog) while one shows. */
@RunWith(RobolectricTestRunner.class)
public class FormValidationTest {
    /**
     * Expected messages: bad phone number, bad SMS code, and a password under six characters.
     */
    private static final String PHONE = "请输入正确的手机号码", CODE = "请输入正确的验证码", PWD = "密码至少6位";

    @Before
    public void pointTheAppAtTheBackend() {
        // Runs before each test so the app points at the backend.
        AppHost.backend();
    }

    /** Fills the fields (id, text, id, text…), clicks the button and returns the toast shown. */
    private static String submit(Activity form, int button, Object... fields) {
        // fields alternates field ids and texts; an odd count would fail at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) form.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        form.findViewById(button).performClick();
        // The latest-dialog check covers the whole test so far, so any progress dialog opened
        // earlier also fails it.
        assertNull(ShadowDialog.getLatestDialog());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginChecksPhoneThenPassword() {
        Activity f = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A 10-digit phone and an 11-digit one starting with 12 are both refused before the
        // password is looked at. A valid phone with the 5-character password "12345" gets the
        // password message.
        assertEquals(PHONE, submit(f, R.id.login, R.id.phone, "1380013800", R.id.pwd, ""));
        assertEquals(PHONE, submit(f, R.id.login, R.id.phone, "12800138000", R.id.pwd, "secret1"));
        assertEquals(PWD, submit(f, R.id.login, R.id.phone, "13800138000", R.id.pwd, "12345"));
    }

    @Test
    public void registAndForgetCheckPhoneThenTheSavedCodeThenPassword() {
        for (Class<? extends Activity> cls : new Class[]{RegistActivity.class, ForgetActivity.class}) {
            // The saved code goes under the screen's key and the phone under key + "_phone",
            // before the screen opens.
            String key = cls == RegistActivity.class ? "sms_regist" : "sms_forget";
            SharedPreUtil.saveSmsCode(RuntimeEnvironment.getApplication(), key, "123456");
            SharedPreUtil.putValue(RuntimeEnvironment.getApplication(), key + "_phone", "13800138000");
            Activity f = Robolectric.buildActivity(cls).setup().get();
            int button = cls == RegistActivity.class ? R.id.regist : R.id.submit;
            // Asking for a code with a 10-digit phone is refused on the phone.
            assertEquals(PHONE, submit(f, R.id.getcode, R.id.phone, "1380013800"));
            // The phone is still the 10-digit one, so the phone message wins over the wrong code
            // and the one-character password.
            assertEquals(PHONE, submit(f, button, R.id.code, "654321", R.id.pwd, "1"));
            // With the phone fixed, the kept code 654321 differs from the saved 123456, so the
            // code message shows; an empty code gets the same message.
            assertEquals(CODE, submit(f, button, R.id.phone, "13800138000"));
            assertEquals(CODE, submit(f, button, R.id.code, ""));
            // With the matching code, only the kept one-character password is left to refuse.
            assertEquals(PWD, submit(f, button, R.id.code, "123456"));
        }
    }

    @Test
    public void modifyChecksOldThenNewThenConfirmation() {
        AppHost.signedIn(AppHost.newPhone(), "secret1");
        Activity f = Robolectric.buildActivity(ModifyActivity.class).setup().get();
        // The old password is checked first, then the new one's length, then whether the new
        // password and its confirmation match.
        assertEquals("旧密码至少6位", submit(f, R.id.submit, R.id.old, "12345", R.id.newer, "1", R.id.confirm, "2"));
        assertEquals("新密码至少6位", submit(f, R.id.submit, R.id.old, "secret1", R.id.newer, "12345", R.id.confirm, "12345"));
        assertEquals("两次密码输入不一致", submit(f, R.id.submit, R.id.newer, "secret2", R.id.confirm, "secret3"));
    }

    @Test
    public void aBlankSuggestionIsRefused() {
        Activity f = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        // Text made only of spaces and newlines counts as empty.
        assertEquals("请输入反馈内容", submit(f, R.id.submit, R.id.suggest, "  \n "));
    }

    @Test
    public void theSmsCodeExpiresAfter28FullMinutes() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreUtil.saveSmsCode(app, "sms_regist", "123456");
        // the send time is kept beside the code: move it back as if minutes had passed
        SharedPreferences prefs = app.getSharedPreferences("cookie", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // 28 minutes 50 seconds after sending, the code is still returned; at 29 minutes
        // getSmsCode returns null.
        prefs.edit().putLong("sms_registts", now - (28 * 60 + 50) * 1000L).commit();
        assertEquals("123456", SharedPreUtil.getSmsCode(app, "sms_regist"));
        prefs.edit().putLong("sms_registts", now - 29 * 60 * 1000L).commit();
        assertNull(SharedPreUtil.getSmsCode(app, "sms_regist"));
        Activity f = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // With the code expired, the otherwise valid form is refused with the code message.
        assertEquals(CODE, submit(f, R.id.regist, R.id.phone, "13800138000", R.id.code, "123456", R.id.pwd, "secret1"));
    }
}
