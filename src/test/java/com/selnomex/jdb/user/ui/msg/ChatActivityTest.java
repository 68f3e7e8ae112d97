/*
 * Drives the chat screen with an organization on top of a signed-in main screen. Messages are sent
 * by tapping send and received through deliver, and each row in user_im_content shows either the
 * "my" view or the "target" view. The tests cover empty input, sending, receiving while the chat
 * is open with the unread count reset, logging in again when the chat client is logged out,
 * history order after reopening, pull to refresh adding nothing, and notifications shown only
 * while the main screen is stopped. Each test destroys the chat controller it opened.
 */
package com.selnomex.jdb.user.ui.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.HomeFragmentTest;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.deliver;
import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.msg;
import static com.selnomex.jdb.user.ui.msg.MsgFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** The last bubble of the chat. */
    private static View lastBubble(ChatActivity chat) {
        LinearLayout content = (LinearLayout) chat.findViewById(R.id.user_im_content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void sendsAndReceivesWhileOpen() {
        MainActivity main = MsgFragmentTest.signedInMain().get();
        String me = SharedPreUtil.getUserName(main);
        ActivityController<ChatActivity> controller = MsgFragmentTest.chat(main, "org_22", "南京衡石亲子鉴定中心");
        ChatActivity chat = controller.get();
        assertTrue(AppHost.texts(chat).contains("南京衡石亲子鉴定中心"));
        EditText edit = (EditText) chat.findViewById(R.id.user_im_edit);
        // Sending with an empty edit box only shows a toast.
        chat.findViewById(R.id.user_im_send).performClick();
        assertEquals("请输入消息内容后再发送!", ShadowToast.getTextOfLatestToast());

        edit.setText("想预约鉴定");
        chat.findViewById(R.id.user_im_send).performClick();
        // Settling lets the send finish before the bubble is read.
        AppHost.settle(300);
        View bubble = lastBubble(chat);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.msg_detail_item_my).getVisibility());
        assertEquals("想预约鉴定", text(bubble, R.id.msg_detail_item_my_text));
        // The edit box is cleared after a send.
        assertEquals("", edit.getText().toString());
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("org_22");
        // The body's string form txt:"..." shows that the conversation's last message is the text
        // just sent.
        assertEquals("txt:\"想预约鉴定\"", conversation.getLastMessage().getBody().toString());

        deliver(msg("org_22", me, "请周一上午来"));
        bubble = lastBubble(chat);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.msg_detail_item_target).getVisibility());
        assertEquals("请周一上午来", text(bubble, R.id.msg_detail_item_target_text));
        // A message received while the chat is open counts as read, so the unread count is 0.
        assertEquals(0, conversation.getUnreadMsgCount());

        // chat not connected: the app says so and logs in again
        EMClient.getInstance().logout(true);
        edit.setText("在吗");
        chat.findViewById(R.id.user_im_send).performClick();
        // The toast is shown instead of a send. chatDone then waits for the login again, after
        // which the client is connected.
        assertEquals("聊天服务器账号登录中，请稍后...", ShadowToast.getTextOfLatestToast());
        MsgFragmentTest.chatDone();
        assertTrue(EMClient.getInstance().isConnected());
        controller.destroy();
    }

    @Test
    public void reopenedChatShowsHistoryInOrderAndPullAddsNoCopies() throws Exception {
        MainActivity main = MsgFragmentTest.signedInMain().get();
        // A message received before the chat opens and one sent in it make up the history.
        deliver(msg("org_24", SharedPreUtil.getUserName(main), "您好"));
        ActivityController<ChatActivity> controller = MsgFragmentTest.chat(main, "org_24", "机构");
        ((EditText) controller.get().findViewById(R.id.user_im_edit)).setText("想预约鉴定");
        controller.get().findViewById(R.id.user_im_send).performClick();
        AppHost.settle(300);
        // The chat is destroyed and reopened so the rows come from stored history, not from
        // bubbles added live.
        controller.destroy();

        controller = MsgFragmentTest.chat(main, "org_24", "机构");
        AppHost.settle(300);
        List<String> rows = rows(controller.get());
        // Rows run oldest first: the received "您好" and then the sent text.
        assertEquals(Arrays.asList("您好", "想预约鉴定"), rows);
        // pull to refresh: nothing older than the top row
        HomeFragmentTest.pull(controller.get());
        assertEquals("暂无更多聊天记录", ShadowToast.getTextOfLatestToast());
        // After the pull, the rows are unchanged, so no copies were added.
        assertEquals(rows, rows(controller.get()));
        controller.destroy();
    }

    /**
     * For each row this reads the text view of whichever side is visible, giving sent and received
     * messages in display order.
     */
    private static List<String> rows(ChatActivity chat) {
        LinearLayout content = (LinearLayout) chat.findViewById(R.id.user_im_content);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            rows.add(text(row, row.findViewById(R.id.msg_detail_item_my).getVisibility() == View.VISIBLE
                    ? R.id.msg_detail_item_my_text : R.id.msg_detail_item_target_text));
        }
        return rows;
    }

    @Test
    public void notifiesOnlyWhenTheMainScreenIsNotShown() {
        ActivityController<MainActivity> main = MsgFragmentTest.signedInMain();
        String me = SharedPreUtil.getUserName(main.get());
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE));
        deliver(msg("org_23", me, "您好"));
        // While the main screen is resumed, no notification is posted.
        assertEquals(0, notifications.size());

        // Pausing and stopping the main screen moves it out of the foreground, and the next
        // message posts exactly one notification.
        main.pause().stop();
        deliver(msg("org_23", me, "报告已出"));
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        // The notification's pending intent targets ChatActivity, and building the chat from that
        // intent shows both messages.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // the notification opens the chat with the organization and its messages
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        AppHost.settle(300);
        assertTrue(AppHost.texts(chat.get()).containsAll(Arrays.asList("您好", "报告已出")));
        chat.destroy();
    }
}
