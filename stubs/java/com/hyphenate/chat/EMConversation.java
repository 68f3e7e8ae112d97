// Stands in for the chat SDK's com.hyphenate.chat.EMConversation: one conversation of one owner
// user, messages kept in memory in arrival order.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private static long sSeq;

    final List<EMMessage> mMessages = new ArrayList<>();
    /** 最近一次加入消息的序号，用于按最近活动排序。 */
    long mSeq;
    private final String mId;

    EMConversation(String id) {
        mId = id;
    }

    /** 会话 id：对方用户名或群 id。 */
    public String getUserName() {
        return mId;
    }

    public EMMessage getLastMessage() {
        synchronized (EMClient.LOCK) {
            return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
        }
    }

    public int getUnreadMsgCount() {
        synchronized (EMClient.LOCK) {
            int count = 0;
            for (EMMessage m : mMessages) {
                if (!m.mRead) {
                    count++;
                }
            }
            return count;
        }
    }

    public int getAllMsgCount() {
        synchronized (EMClient.LOCK) {
            return mMessages.size();
        }
    }

    public void markAllMessagesAsRead() {
        synchronized (EMClient.LOCK) {
            for (EMMessage m : mMessages) {
                m.mRead = true;
            }
        }
    }

    public void markMessageAsRead(String msgId) {
        synchronized (EMClient.LOCK) {
            int i = indexOf(msgId);
            if (i >= 0) {
                mMessages.get(i).mRead = true;
            }
        }
    }

    public void removeMessage(String msgId) {
        synchronized (EMClient.LOCK) {
            int i = indexOf(msgId);
            if (i >= 0) {
                // Removal only drops the message from this in-memory list and is lost at process
                // exit, whereas the SDK also deletes it from its local message database.
                mMessages.remove(i);
            }
        }
    }

    /**
     * 取 startMsgId 那条之前（更早）的至多 pageSize 条，旧的在前，不含该条；
     * startMsgId 为空或未知时取最后 pageSize 条。返回新的可修改列表。
     */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        List<EMMessage> result = new ArrayList<>();
        if (pageSize <= 0) {
            return result;
        }
        synchronized (EMClient.LOCK) {
            int i = indexOf(startMsgId);
            int to = i < 0 ? mMessages.size() : i;
            result.addAll(mMessages.subList(Math.max(0, to - pageSize), to));
        }
        return result;
    }

    /** 加入一条消息；已有同 msgId 的消息时不加入并返回 false。调用方持有锁。 */
    boolean add(EMMessage message) {
        if (indexOf(message.getMsgId()) >= 0) {
            return false;
        }
        mMessages.add(message);
        mSeq = ++sSeq;
        return true;
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < mMessages.size(); i++) {
            if (mMessages.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }
}
