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
        Intent start = new Intent().putExtra("howard_jdb_key_normal", "fromLogin");
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, start).setup().get();
        ((EditText) regist.findViewById(R.id.phone)).setText(phone);
        TextView getCode = (TextView) regist.findViewById(R.id.getcode);

        getCode.performClick();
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
        AppHost.until(regist::isFinishing);
        synchronized (server) {
            JSONObject user = server.users.get(phone);
            assertNotNull(user);
            assertEquals("secret1", user.getString("passWord"));
        }
        assertEquals(phone, SharedPreUtil.getUser(regist).getUserName());
        assertEquals(MainActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
    }
}
