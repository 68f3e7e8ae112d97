// Stands in for the chat SDK's com.hyphenate.chat.EMClient: an in-process replacement that keeps
// accounts, login state, groups and conversations in memory for the life of the process.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMClient {
    /** 所有聊天状态共用的锁（主线程与工作线程都会访问）。 */
    static final Object LOCK = new Object();

    private static final EMClient sInstance = new EMClient();

    /** 唯一的后台线程：登录回调与消息分发按提交顺序在此执行。 */
    final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "chat-worker");
        t.setDaemon(true);
        return t;
    });
    /** 当前登录的用户，未登录为 null。 */
    volatile String mUser;

    private final Map<String, String> mAccounts = new HashMap<>();
    private final EMChatManager mChatManager = new EMChatManager();
    private final EMGroupManager mGroupManager = new EMGroupManager();

    private EMClient() {
    }

    public static EMClient getInstance() {
        return sInstance;
    }

    /** 状态都在内存中，无需初始化。 */
    public void init(Context context, EMOptions options) {
    }

    public void createAccount(String user, String pwd) throws HyphenateException {
        synchronized (LOCK) {
            if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) {
                throw new HyphenateException("invalid user name or password");
            }
            if (mAccounts.containsKey(user)) {
                throw new HyphenateException("user already exists: " + user);
            }
            mAccounts.put(user, pwd);
        }
    }

    /** 在后台线程应答；登录成功后补发该用户离线期间收到的消息（已注册监听时）。 */
    public void login(final String user, final String pwd, final EMCallBack callback) {
        mWorker.execute(() -> {
            int code = 0;
            List<EMMessage> replay = null;
            synchronized (LOCK) {
                String password = mAccounts.get(user);
                if (password == null) {
                    code = EMError.USER_NOT_FOUND;
                } else if (!password.equals(pwd)) {
                    code = EMError.USER_AUTHENTICATION_FAILED;
                } else if (user.equals(mUser)) {
                    code = EMError.USER_ALREADY_LOGIN;
                } else {
                    mUser = user;
                    replay = mChatManager.takePending();
                }
            }
            if (code != 0) {
                callback.onError(code, code == EMError.USER_NOT_FOUND ? "user not found"
                        : code == EMError.USER_ALREADY_LOGIN ? "user already login" : "wrong password");
                return;
            }
            callback.onSuccess();
            mChatManager.dispatch(replay);
        });
    }

    /**
     * The unbindToken flag is ignored here and only the in-memory login state is cleared, whereas
     * the SDK uses the flag to decide whether to also unbind the device's push token.
     */
    public void logout(boolean unbindToken) {
        mUser = null;
    }

    /**
     * This reports only whether a user is logged in, whereas the SDK reports the live connection
     * to the chat server.
     */
    public boolean isConnected() {
        return mUser != null;
    }

    public EMGroupManager groupManager() {
        return mGroupManager;
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }
}
