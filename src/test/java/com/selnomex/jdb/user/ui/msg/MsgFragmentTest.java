/*
 * Shared helpers for the chat tests, plus tests of the messages tab. signedInMain signs in a fresh
 * user, builds MainActivity and waits for the chat login. msg builds a text message with a set
 * sender, deliver sends it and waits, and chatDone is that wait. chat opens ChatActivity with an
 * organization entity, and msgTab finds the tab's view. The tests check the logged-out prompt and
 * the conversation list, including a row rebuilt after detach and attach, and deleting a row.
 */
package com.selnomex.jdb.user.ui.msg;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.UserEntity;
import com.selnomex.jdb.user.easemob.EaseMobSharedManager;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.ui.user.LoginActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {

    /** A new user signed in; the main screen then logs into chat (creating the chat account). */
    public static ActivityController<MainActivity> signedInMain() {
        AppHost.backend();
        AppHost.signedIn(AppHost.newPhone(), "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Settling lets the main screen's startup work finish. chatDone then waits until the chat
        // login it queued is done.
        AppHost.settle(1500);
        chatDone();
        return main;
    }

    /** A message from another user to {@code to}. */
    public static EMMessage msg(String from, String to, String text) {
        // The message is created as outgoing to `to`, and its sender is overwritten so it appears
        // to come from `from`.
        EMMessage m = EMMessage.createTxtSendMessage(text, to);
        m.setFrom(from);
        return m;
    }

    /** Sends it through the chat and waits for the listeners. */
    public static EMMessage deliver(EMMessage m) {
        // sendMessage queues the message. chatDone waits until it has been handled and runs the
        // work the listeners posted.
        EMClient.getInstance().chatManager().sendMessage(m);
        chatDone();
        return m;
    }

    /** Waits until the chat's worker has done its queued work (a login it answers after it), then runs posts. */
    public static void chatDone() {
        CountDownLatch done = new CountDownLatch(1);
        // A login with an empty name and password is queued behind earlier chat work, so its
        // callback comes after that work. Only onError counts down. If the callback never fails,
        // await gives up after 10 seconds without raising.
        EMClient.getInstance().login("", "", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
                done.countDown();
            }

            public void onProgress(int progress, String status) {
            }
        });
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Settling runs the main-thread posts made by the listeners.
        AppHost.settle(300);
    }

    /** The chat screen with an organization, opened as DetailActivity opens it. */
    public static ActivityController<ChatActivity> chat(MainActivity main, String userName, String name) {
        UserEntity org = new UserEntity();
        org.setUserName(userName);
        org.setNickName(name);
        // The entity is passed under the normal key, with an empty picture URL.
        org.setPicUrl("");
        return Robolectric.buildActivity(ChatActivity.class,
                new Intent(main, ChatActivity.class).putExtra("howard_jdb_key_normal", org)).setup();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The messages tab's view. */
    public static View msgTab(MainActivity main) {
        // Scans the added fragments for the MsgFragment, and returns null when none is found.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgFragment) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void loggedOutShowsTheLoginView() {
        AppHost.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_msg).performClick();
        AppHost.settle(300);
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.contains("您还没登录鉴定宝，请先登录~"));
        assertTrue(texts.contains("登录鉴定宝"));
        // the login button (the login view's last child) opens the login screen
        ViewGroup login = (ViewGroup) msgTab(main).findViewById(R.id.transit);
        login.getChildAt(login.getChildCount() - 1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsConversationsAndDeletesOne() {
        MainActivity main = signedInMain().get();
        String me = SharedPreUtil.getUserName(main);
        // the user once opened the organization's chat, which keeps its name
        chat(main, "org_21", "杭州澄源基因检测中心").destroy();
        deliver(msg("org_21", me, "您好"));
        EMMessage last = deliver(msg("org_21", me, "报告已出"));
        main.findViewById(R.id.tab_msg).performClick();
        AppHost.settle(300);

        ListView list = (ListView) msgTab(main).findViewById(R.id.list);
        // Two messages from the same organization make a single row.
        assertEquals(1, list.getChildCount());
        ConversationItemDelLayout row = (ConversationItemDelLayout) list.getChildAt(0);
        assertEquals("杭州澄源基因检测中心", text(row, R.id.nickname));
        assertEquals("报告已出", text(row, R.id.msg));
        // The marker shows 2, the unread count of the two delivered messages.
        assertEquals("2", text(row, R.id.marker));
        // the newest message of the conversation is the one kept
        assertEquals(last.getMsgId(), EaseMobSharedManager.getLatestMessage("org_21").getMsgId());

        // the tab's view made again, the fragment kept, still lists the conversation
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Detaching and then attaching with commitNow rebuilds the fragment's view while keeping
        // the same instance. That is why the list is looked up again afterwards.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        AppHost.settle(300);
        list = (ListView) msgTab(main).findViewById(R.id.list);
        assertEquals(1, list.getChildCount());
        row = (ConversationItemDelLayout) list.getChildAt(0);

        // Deleting empties the adapter and also clears the cached latest message for the
        // conversation.
        row.findViewById(R.id.delete).performClick();
        AppHost.settle(300);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, list.getChildCount());
        assertTrue(AppHost.texts(main).contains("暂无新消息"));
        assertNull(EaseMobSharedManager.getLatestMessage("org_21"));
    }
}
