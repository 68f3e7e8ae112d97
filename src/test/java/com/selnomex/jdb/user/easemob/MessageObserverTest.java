package com.selnomex.jdb.user.easemob;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.deliver;
import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.msg;
import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.signedInMain;
import static com.selnomex.jdb.user.ui.msg.SystemMsgActivityTest.push;
import static org.junit.Assert.assertEquals;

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
        assertEquals(Arrays.asList(mine.getMsgId(), noParam.getMsgId(), failed.getMsgId()), kept);
        synchronized (AppHost.server) {
            assertEquals("{811=0}", String.valueOf(AppHost.server.pushStates.get(me)));
        }
        // the first kept push stays the cached earliest message of the group
        assertEquals(mine.getMsgId(), EaseMobSharedManager.getEarliestLMessage(EaseMobManager.groupId).getMsgId());
    }
}
