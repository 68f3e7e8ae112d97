/*
 * Submits a suggestion from a signed-in user and checks the success toast and the cleared input.
 * It also checks that the server's suggestions hold one entry with this user's name and text.
 */
package com.selnomex.jdb.user.ui.user;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

    @Test
    public void theSuggestionReachesTheServer() {
        BackendServer server = AppHost.backend();
        String phone = AppHost.newPhone();
        AppHost.signedIn(phone, "secret1");
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        EditText content = (EditText) suggest.findViewById(R.id.suggest);
        // The text includes the fresh phone number, so only this test's suggestion can match.
        content.setText("希望增加夜间取样 " + phone);

        suggest.findViewById(R.id.submit).performClick();
        assertEquals("反馈成功，感谢您的意见和建议！", LoginActivityTest.toastAfter(0));
        assertEquals("", content.getText().toString());
        boolean held = false;
        synchronized (server) {
            for (JSONObject s : server.suggestions) {
                // held turns true if any entry matches; the whole list is scanned under the
                // server's monitor.
                held |= phone.equals(s.getString("userName")) && s.getString("content").equals("希望增加夜间取样 " + phone);
            }
        }
        assertTrue(held);
    }
}
