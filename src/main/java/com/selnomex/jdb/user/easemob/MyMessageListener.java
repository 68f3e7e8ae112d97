/*
 * Callback through which MessageObserver passes a received message from the current chat target to
 * the registered screen.
 */
package com.selnomex.jdb.user.easemob;

import com.hyphenate.chat.EMMessage;

public interface MyMessageListener {
    void onMessageReceived(EMMessage message);
}
