/*
 * Exercises registration against the backend. A code is requested for a fresh number, and the
 * server's code registers that number with its password. The user is then stored on the device and
 * MainActivity is started. The second test checks three things: a code obtained for one number is
 * refused for another, a new request for the other number stores the server's new code, and a
 * wrong code keeps the server from creating the account. Server maps are read under the server's
 * monitor.
 */
package com.selnomex.jdb.user.ui.user;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    @Test
    public void theSmsCodeFromTheServerRegistersAndLogsIn() {
        BackendServer server = AppHost.backend();
        String phone = AppHost.newPhone();
        // Only the first test starts the activity with this extra, and that test then expects
        // MainActivity as the next activity.
        Intent start = new Intent().putExtra("howard_jdb_key_normal", "fromLogin");
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, start).setup().get();
        ((EditText) regist.findViewById(R.id.phone)).setText(phone);
        TextView getCode = (TextView) regist.findViewById(R.id.getcode);

        getCode.performClick();
        // Once a code is stored under sms_regist, the button must still be disabled and show the
        // 获取中 text. The stored code must also equal the one the server keeps for the phone.
        AppHost.until(() -> SharedPreUtil.getSmsCode(regist, "sms_regist") != null);
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("获取中"));
        String code;
        synchronized (server) {
            code = server.smsCodes.get(phone);
        }
        assertEquals(code, SharedPreUtil.getSmsCode(regist, "sms_regist"));

        ((EditText) regist.findViewById(R.id.code)).setText(code);
        ((EditText) regist.findViewById(R.id.pwd)).setText("secret1");
        regist.findViewById(R.id.regist).performClick();
        // Registration counts as done once the activity is finishing; only then is the server's
        // users map checked.
        AppHost.until(regist::isFinishing);
        synchronized (server) {
            JSONObject user = server.users.get(phone);
            assertNotNull(user);
            assertEquals("secret1", user.getString("passWord"));
        }
        assertEquals(phone, SharedPreUtil.getUser(regist).getUserName());
        assertEquals(MainActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCodeCountsOnlyForItsNumberAndTheServerChecksIt() {
        BackendServer server = AppHost.backend();
        String first = AppHost.newPhone(), second = AppHost.newPhone();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) regist.findViewById(R.id.phone)).setText(first);
        regist.findViewById(R.id.getcode).performClick();
        AppHost.until(() -> SharedPreUtil.getSmsCode(regist, "sms_regist") != null);
        // This code comes from the device's store under sms_regist, not from the server.
        String code = SharedPreUtil.getSmsCode(regist, "sms_regist");

        ((EditText) regist.findViewById(R.id.phone)).setText(second);
        ((EditText) regist.findViewById(R.id.code)).setText(code);
        ((EditText) regist.findViewById(R.id.pwd)).setText("secret1");
        regist.findViewById(R.id.regist).performClick();
        // The toast is read right after the click, through getTextOfLatestToast.
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        // reopened, a code for the other number sends a new message
        RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.phone)).setText(second);
        again.findViewById(R.id.getcode).performClick();
        // Both activities read the same sms_regist key, which still holds the first number's code,
        // so the wait is for a different value.
        AppHost.until(() -> !code.equals(SharedPreUtil.getSmsCode(again, "sms_regist")));
        String sent = SharedPreUtil.getSmsCode(again, "sms_regist");
        synchronized (server) {
            assertEquals(server.smsCodes.get(second), sent);
        }

        // the code kept on the phone is altered: the server still checks the one it sent
        String wrong = sent.equals("123456") ? "654321" : "123456";
        // As in PasswordTest, a code of 123456 gives 654321 and any other gives 123456, so wrong
        // never matches the sent code.
        again.mVerifyCode = wrong;
        ((EditText) again.findViewById(R.id.code)).setText(wrong);
        ((EditText) again.findViewById(R.id.pwd)).setText("secret1");
        again.findViewById(R.id.regist).performClick();
        assertEquals("验证码错误", LoginActivityTest.toastAfter(1));
        synchronized (server) {
            // No account exists for the second number after the refused code.
            assertFalse(server.users.containsKey(second));
        }
    }
}
