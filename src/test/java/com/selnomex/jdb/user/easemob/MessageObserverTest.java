/*
 * Tests the chat message observer using helpers from MsgFragmentTest and SystemMsgActivityTest: a
 * signed-in main screen, messages sent through the chat client and waited for, and pushes that
 * carry a "param" envelope. The checks cover which group messages are stored and in what order,
 * which read state the backend records, that the observer holds no activity as its context, and
 * that a session still logged in after a restart gets a listener again once the main screen is
 * rebuilt.
 */
package com.selnomex.jdb.user.easemob;

import android.app.Activity;

import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.chatDone;
import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.deliver;
import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.msg;
import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.signedInMain;
import static com.selnomex.jdb.user.ui.msg.SystemMsgActivityTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MessageObserverTest {

    @Test
    public void pushesForMeAreMarkedAndBadOnesKeptAsMessages() throws Exception {
        signedInMain();
        String me = SharedPreUtil.getUserName(RuntimeEnvironment.getApplication());
        EMMessage mine = deliver(push("811", me, "您的报告", "http://example.com/r"));
        EMMessage noParam = deliver(msg("admin", EaseMobManager.groupId, "无参数"));
        EMMessage failed = msg("admin", EaseMobManager.groupId, "失败");
        failed.setAttribute("param", new JSONObject().put("success", false).put("msg", "x").put("data", ""));
        deliver(failed);

        List<String> kept = new ArrayList<>();
        for (EMMessage m : EMClient.getInstance().chatManager().getConversation(EaseMobManager.groupId)
                .loadMoreMsgFromDB(null, 10)) {
            kept.add(m.getMsgId());
        }
        // All three stay in the group conversation, loaded from the database in delivery order.
        assertEquals(Arrays.asList(mine.getMsgId(), noParam.getMsgId(), failed.getMsgId()), kept);
        synchronized (AppHost.server) {
            // States are kept per user and then per push id. The map holds exactly one entry, so
            // only the push for this user was marked, with "0".
            assertEquals("{811=0}", String.valueOf(AppHost.server.pushStates.get(me)));
        }
        // the last kept push is the cached message of the group
        assertEquals(failed.getMsgId(), EaseMobSharedManager.getLatestMessage(EaseMobManager.groupId).getMsgId());
    }

    @Test
    public void holdsNoActivity() throws Exception {
        MainActivity main = signedInMain().get();
        // The private field mContext is read by reflection from the observer returned for this
        // main activity, and it must not be an Activity instance.
        Field context = MessageObserver.class.getDeclaredField("mContext");
        context.setAccessible(true);
        assertFalse(context.get(MessageObserver.getObserver(main)) instanceof Activity);
    }

    @Test
    public void alreadyLoggedInChatStillReceives() throws Exception {
        signedInMain();
        String me = SharedPreUtil.getUserName(RuntimeEnvironment.getApplication());
        // a restart with the chat session kept: still logged in, no listener yet
        Field listeners = EMChatManager.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(EMClient.getInstance().chatManager())).clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        chatDone();
        EMMessage m = deliver(msg("org_26", me, "在吗"));
        // The message becoming the cached latest for org_26 shows that a listener was registered
        // again.
        assertEquals(m.getMsgId(), EaseMobSharedManager.getLatestMessage("org_26").getMsgId());
    }
}
