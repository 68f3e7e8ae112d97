// Stands in for the chat SDK's com.hyphenate.chat.EMChatManager: conversations per owner user,
// delivery between users of this process and listener notification, all in memory.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {
    /** 所有者用户 → (会话 id → 会话)。 */
    private final Map<String, Map<String, EMConversation>> mStores = new HashMap<>();
    /** 所有者用户 → 尚未通知监听者的收到的消息（离线或尚无监听者时）。 */
    private final Map<String, List<EMMessage>> mPending = new HashMap<>();
    private final List<EMMessageListener> mListeners = new ArrayList<>();

    EMChatManager() {
    }

    /** 会话都在内存中，无需加载。 */
    public void loadAllConversations() {
    }

    /** 同一监听者只登记一次；登记后补发当前用户积压的消息。 */
    public void addMessageListener(EMMessageListener listener) {
        synchronized (EMClient.LOCK) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
            final List<EMMessage> replay = takePending();
            if (!replay.isEmpty()) {
                EMClient.getInstance().mWorker.execute(() -> dispatch(replay));
            }
        }
    }

    /** 当前用户的会话，不存在则创建；每次返回同一实例。 */
    public EMConversation getConversation(String id) {
        // A missing conversation is created here, unlike the SDK, whose getConversation(id)
        // returns null for an unknown id.
        synchronized (EMClient.LOCK) {
            String user = EMClient.getInstance().mUser;
            return conversation(user == null ? "" : user, id);
        }
    }

    /** 当前用户的全部会话，最近有消息的在前；未登录时为空。 */
    public Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> result = new LinkedHashMap<>();
        synchronized (EMClient.LOCK) {
            String user = EMClient.getInstance().mUser;
            Map<String, EMConversation> store = user == null ? null : mStores.get(user);
            if (store != null) {
                List<EMConversation> list = new ArrayList<>(store.values());
                list.sort((a, b) -> Long.compare(b.mSeq, a.mSeq));
                for (EMConversation c : list) {
                    result.put(c.getUserName(), c);
                }
            }
        }
        return result;
    }

    public void deleteConversation(String id, boolean deleteMessages) {
        synchronized (EMClient.LOCK) {
            Map<String, EMConversation> store = mStores.get(EMClient.getInstance().mUser);
            EMConversation c = store == null ? null : store.remove(id);
            if (c != null && deleteMessages) {
                c.mMessages.clear();
            }
        }
    }

    /**
     * 发送者会话存原消息（已读，同一 msgId 不重复），收件人（群则为除发送者外的全部成员）各存一份未读副本；
     * 收件人是当前用户且已有监听者时在后台线程通知，否则留待其下次登录后补发。
     */
    public void sendMessage(EMMessage message) {
        boolean ok;
        synchronized (EMClient.LOCK) {
            EMClient client = EMClient.getInstance();
            ok = client.mUser != null;
            if (ok) {
                message.mRead = true;
                String from = message.getFrom();
                String to = message.getTo();
                if (conversation(from, to).add(message)) {
                    Set<String> members = client.groupManager().members(to);
                    List<String> recipients = members == null ? Collections.singletonList(to) : new ArrayList<>(members);
                    for (String r : recipients) {
                        final EMMessage copy = message.copy();
                        if (r.equals(from) || !conversation(r, members == null ? from : to).add(copy)) {
                            continue;
                        }
                        if (r.equals(client.mUser) && !mListeners.isEmpty()) {
                            client.mWorker.execute(() -> dispatch(Collections.singletonList(copy)));
                        } else {
                            List<EMMessage> pending = mPending.get(r);
                            if (pending == null) {
                                mPending.put(r, pending = new ArrayList<>());
                            }
                            pending.add(copy);
                        }
                    }
                }
            }
        }
        // The callback runs on the sending thread before sendMessage returns, unlike the SDK,
        // which sends asynchronously and reports back later.
        EMCallBack callback = message.mCallback;
        if (callback != null) {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
            }
        }
    }

    private EMConversation conversation(String owner, String id) {
        Map<String, EMConversation> store = mStores.get(owner);
        if (store == null) {
            mStores.put(owner, store = new HashMap<>());
        }
        EMConversation c = store.get(id);
        if (c == null) {
            store.put(id, c = new EMConversation(id));
        }
        return c;
    }

    /** 取走当前用户积压的消息；尚无监听者时不取。调用方持有锁。 */
    List<EMMessage> takePending() {
        String user = EMClient.getInstance().mUser;
        List<EMMessage> list = user == null || mListeners.isEmpty() ? null : mPending.remove(user);
        return list == null ? new ArrayList<>() : list;
    }

    /** 逐条通知每个监听者；在后台线程调用，不持锁。 */
    void dispatch(List<EMMessage> messages) {
        List<EMMessageListener> listeners;
        synchronized (EMClient.LOCK) {
            listeners = new ArrayList<>(mListeners);
        }
        for (EMMessage m : messages) {
            for (EMMessageListener l : listeners) {
                l.onMessageReceived(Collections.singletonList(m));
            }
        }
    }
}
