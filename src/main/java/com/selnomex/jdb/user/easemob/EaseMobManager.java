/*
 * Signs the current app user into the Hyphenate chat client and prepares the session. tryToLogin
 * reads the saved login state from shared preferences and logs out of chat if the user is not
 * logged in. Otherwise it logs in with the saved user name. On success it loads groups and
 * conversations, attaches the shared MessageObserver and joins the fixed group. A USER_NOT_FOUND
 * error triggers regist, which creates the account on a background thread and then calls
 * tryToLogin again.
 */
package com.selnomex.jdb.user.easemob;

import android.app.Activity;

import com.selnomex.jdb.user.util.Logger;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

public class EaseMobManager {
    public static final String groupId = "218979106832777648";

    /**
     * createAccount runs on a new thread. tryToLogin is reached only if it returns without
     * throwing, so a failed registration ends with a log entry rather than another login attempt.
     */
    public static final void regist(final Activity ctx, final String username) {
        new Thread(() -> {
            try {
                EMClient.getInstance().createAccount(username, "EASEMOB_PASSWORD");
                tryToLogin(ctx);
            } catch (Exception e) {
                Logger.e("EaseMobManager regist userId:" + username + " error:" + e.getMessage());
            }
        }).start();
    }

    public static final void tryToLogin(final Activity ctx) {
        boolean isLogin = SharedPreUtil.getLoginState(ctx);
        // When the app is not logged in, any chat session is ended and nothing else is done.
        if (!isLogin) {
            EMClient.getInstance().logout(true);
            return;
        }
        final String userId = SharedPreUtil.getUserName(ctx);
        Logger.v("MainActivity userId:" + userId);
        EMClient.getInstance().login(userId, "EASEMOB_PASSWORD", new EMCallBack() {
            @Override
            public void onSuccess() {
                // Loading and listener registration are posted to the UI thread. getObserver
                // returns one shared instance, so every successful login attaches that same
                // observer.
                ctx.runOnUiThread(() -> {
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    EMClient.getInstance().chatManager().addMessageListener(MessageObserver.getObserver(ctx));
                });
                // Joining the group runs on the callback's own thread, not inside the posted UI
                // block. It may therefore run before the loading above has finished.
                tryToJoinGroup();
            }

            @Override
            public void onProgress(int i, String s) {
            }

            @Override
            public void onError(int code, String s) {
                Logger.e("EaseMobManager Login userId:" + userId + " code:" + code + " msg:" + s);
                // Only two error codes lead anywhere. USER_NOT_FOUND registers and then logs in
                // again, and USER_ALREADY_LOGIN reuses the success path. Every other code is only
                // logged.
                if (code == EMError.USER_NOT_FOUND) {
                    regist(ctx, userId);
                } else if (code == EMError.USER_ALREADY_LOGIN) {
                    onSuccess();
                }
            }

            private void tryToJoinGroup() {
                try {
                    EMClient.getInstance().groupManager().joinGroup(groupId);
                } catch (HyphenateException e) {
                    Logger.e("add group error:" + e.getMessage());
                }
            }
        });
    }


}
