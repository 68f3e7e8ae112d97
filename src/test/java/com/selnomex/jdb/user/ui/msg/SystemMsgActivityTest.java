/*
 * Tests system pushes. push builds a group message from "admin" whose param holds a success
 * envelope with the push data serialized as a string. state reads the read state the backend
 * recorded for a user and push id. The test checks which pushes reach the user, how the messages
 * tab shows them, that opening the system messages screen marks them read, that a row opens the
 * web screen with the push content, and that a push arriving while the screen is open goes to the
 * top.
 */
package com.selnomex.jdb.user.ui.msg;

import android.content.Intent;
import android.widget.ListView;

import com.hyphenate.chat.EMMessage;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.easemob.EaseMobManager;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.ui.WebViewActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.deliver;
import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.msg;
import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemMsgActivityTest {

    /** A system push from "admin" to the group, its envelope in attribute "param". */
    public static EMMessage push(String id, String target, String title, String content) throws JSONException {
        JSONObject data = new JSONObject().put("id", id).put("target", target).put("title", title)
                .put("content", content).put("type", "1");
        EMMessage m = msg("admin", EaseMobManager.groupId, title);
        // data is put in as a JSON string inside the envelope, not as a nested object.
        m.setAttribute("param", new JSONObject().put("success", true).put("msg", "").put("data", data.toString()));
        return m;
    }

    /**
     * When the user has no states, the empty map makes the result null, the same as for an unknown
     * id. The read holds the server's monitor.
     */
    private static String state(String user, String id) {
        synchronized (AppHost.server) {
            return AppHost.server.pushStates.getOrDefault(user, Collections.emptyMap()).get(id);
        }
    }

    @Test
    public void showsPushesAndMarksThemRead() throws Exception {
        MainActivity main = MsgFragmentTest.signedInMain().get();
        String me = SharedPreUtil.getUserName(main);
        // A push with an empty target reaches this user, but one aimed at another number does not.
        deliver(push("801", "", "鉴定须知", "http://example.com/notice"));
        deliver(push("802", "13800000000", "别人的通知", "http://example.com/other"));
        // A push counts as arrived for this user once its state is recorded as "0".
        assertEquals("0", state(me, "801"));

        main.findViewById(R.id.tab_msg).performClick();
        AppHost.settle(300);
        ListView list = (ListView) MsgFragmentTest.msgTab(main).findViewById(R.id.list);
        assertEquals(1, list.getChildCount());
        // The row is labelled "鉴定宝" and shows the title of the push.
        assertEquals("鉴定宝", text(list.getChildAt(0), R.id.nickname));
        assertEquals("鉴定须知", text(list.getChildAt(0), R.id.msg));

        list.getChildAt(0).findViewById(R.id.content).performClick();
        ActivityController<SystemMsgActivity> controller = Robolectric.buildActivity(SystemMsgActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SystemMsgActivity sys = controller.get();
        AppHost.settle(1000);
        List<String> texts = AppHost.texts(sys);
        assertTrue(texts.contains("鉴定须知"));
        assertFalse(texts.contains("别人的通知"));
        // After the screen opens, 801 is marked "1", and 802 was never recorded for this user.
        assertEquals("1", state(me, "801"));
        assertNull(state(me, "802"));

        ListView rows = (ListView) sys.findViewById(R.id.list);
        rows.getChildAt(0).findViewById(R.id.content).performClick();
        Intent web = shadowOf(sys).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The push content is passed to the web screen under the normal0 extra.
        assertEquals("http://example.com/notice", web.getStringExtra("howard_jdb_key_normal0"));

        // a new push arriving while open is shown first
        deliver(push("803", me, "报告已出", "http://example.com/report"));
        // A new push is inserted at position 0 while the screen stays open.
        assertEquals("报告已出", text(rows.getChildAt(0), R.id.text));
        assertEquals("鉴定须知", text(rows.getChildAt(1), R.id.text));
        controller.destroy();
    }
}
