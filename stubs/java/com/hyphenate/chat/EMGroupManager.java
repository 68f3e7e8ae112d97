// Stands in for the chat SDK's group manager (com.hyphenate.chat.EMGroupManager), in memory.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class EMGroupManager {
    /** 群 id → 成员；服务端只有应用加入的那一个群（系统推送群）。 */
    private final Map<String, Set<String>> mGroups = new HashMap<>();

    EMGroupManager() {
        // This single hard-coded group is the only one that exists, so joining any other id
        // throws, whereas the SDK asks the server.
        mGroups.put("218979106832777648", new LinkedHashSet<>());
    }

    /** 群数据都在内存中，无需加载。 */
    public void loadAllGroups() {
    }

    public void joinGroup(String groupId) throws HyphenateException {
        synchronized (EMClient.LOCK) {
            Set<String> members = mGroups.get(groupId);
            if (members == null) {
                throw new HyphenateException("group not found: " + groupId);
            }
            String user = EMClient.getInstance().mUser;
            if (user == null) {
                throw new HyphenateException("not logged in");
            }
            members.add(user);
        }
    }

    /** 群成员（副本），非群 id 返回 null。 */
    Set<String> members(String id) {
        Set<String> members = mGroups.get(id);
        return members == null ? null : new LinkedHashSet<>(members);
    }
}
