/*
 * Keeps chat-related state in shared preferences and converts message payloads. Ids of received
 * system pushes pile up in one "~!@#"-joined string until markAllMsgsReaded reports them to the
 * server, re-queuing them if that fails. putLatestMessage stores a JSON snapshot of the newest
 * message for each (me, peer) pair, getLatestMessage rebuilds a text EMMessage from it, and
 * deleteLatestMessage blanks it. Peer nicknames and picture urls are cached under prefixed keys.
 * HowardEMMessage reads and writes profile attributes on a message relative to the local user.
 * convertMsgBody and convertSystemPushMessage unwrap a BaseEntity into a PushEntity.
 */
package com.selnomex.jdb.user.easemob;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.bean.BaseEntity;
import com.selnomex.jdb.user.bean.PushEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.util.Logger;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.util.StringUtil;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

public class EaseMobSharedManager {

    /**
     * 保存收到 的该消息的id.主要用来标记为已读
     *
     * @param msgId _ID
     */
    public static void addReceivedMsgId(String msgId) {
        // Appends to a single stored string. For example, an empty store plus "a" gives "a", and
        // adding "b" then gives "a~!@#b". Ids must not contain "~!@#", because markAllMsgsReaded
        // splits on it.
        String old = SharedPreUtil.getValue(App.getInstance(), "received_msg_id");
        if (StringUtil.isNullOrEmpty(old)) {
            SharedPreUtil.putValue(App.getInstance(), "received_msg_id", msgId);
            return;
        }
        StringBuffer sb = new StringBuffer(old);
        sb.append("~!@#").append(msgId);
        SharedPreUtil.putValue(App.getInstance(), "received_msg_id", sb.toString());
    }

    private static String filename = "easmob";

    public static void putLatestMessage(EMMessage message) {
        String mTargetUsername;
        if (EaseMobManager.groupId.equals(message.getTo())) {
            mTargetUsername = message.getTo();
        } else if (SharedPreUtil.getUserName(App.getInstance()).equals(message.getFrom())) {
            mTargetUsername = message.getTo();
        } else {
            mTargetUsername = message.getFrom();
        }
        final String myUsername = SharedPreUtil.getUserName(App.getInstance());
        JSONObject msgJo = new JSONObject();
        msgJo.put("msgId", message.getMsgId());
        msgJo.put("from", message.getFrom());
        msgJo.put("to", message.getTo());
        msgJo.put("username", message.getUserName());
        // The body passes through convertMsgBody. Text bodies are stored without their txt:"…"
        // wrapper, and any other body becomes push content or "".
        msgJo.put("body", convertMsgBody(message.getBody().toString()));
        msgJo.put("time", String.valueOf(message.getMsgTime()));
        msgJo.put("time", String.valueOf(message.getMsgTime()));
        // The four attributes share one try. If one is missing, getStringAttribute throws and the
        // attributes after it are not stored.
        try {
            msgJo.put("my_nickname", message.getStringAttribute("my_nickname"));
            msgJo.put("my_pic_url", message.getStringAttribute("my_pic_url"));
            msgJo.put("target_nickname", message.getStringAttribute("target_nickname"));
            msgJo.put("target_pic_url", message.getStringAttribute("target_pic_url"));
        } catch (HyphenateException e) {
            Logger.e("json extra error" + e.getMessage());
        }
        // "param" is stored as a JSON string under "extra". If it is absent, the snapshot simply
        // has no "extra" key.
        try {
            msgJo.put("extra", message.getJSONObjectAttribute("param").toString());
        } catch (HyphenateException e) {
            Logger.e("json extra error" + e.getMessage());
        }
        String jsonString = msgJo.toJSONString();
        Logger.e("jsonString:" + jsonString);
        SharedPreUtil.putValue(App.getInstance(), myUsername + "_earliest_message_" + mTargetUsername, jsonString);
    }

    /**
     * Writes an empty string instead of removing the key. getLatestMessage treats an empty value
     * as no stored message.
     */
    public static void deleteLatestMessage(EMConversation con) {
        if (con != null) {
            String mTargetUsername = con.getUserName();
            String myUsername = SharedPreUtil.getUserName(App.getInstance());
            SharedPreUtil.putValue(App.getInstance(), myUsername + "_earliest_message_" + mTargetUsername, "");
        }
    }

    /**
     * Rebuilds a message from the snapshot written by putLatestMessage. Missing or unparsable
     * body, to, from, time or msgId makes it return null. The profile attributes and "param" are
     * optional.
     */
    public static EMMessage getLatestMessage(String mTargetUsername) {
        String myUsername = SharedPreUtil.getUserName(App.getInstance());
        String val = SharedPreUtil.getValue(App.getInstance(), myUsername + "_earliest_message_" + mTargetUsername);
        if (TextUtils.isEmpty(val)) {
            return null;
        }
        EMMessage emMessage;
        org.json.JSONObject msgJo;
        try {
            msgJo = new org.json.JSONObject(val);
            // The result is always a text message carrying the already converted body, whatever
            // the original message type was.
            emMessage = EMMessage.createTxtSendMessage(msgJo.getString("body"), msgJo.getString("to"));
            emMessage.setFrom(msgJo.getString("from"));
            emMessage.setMsgTime(Long.parseLong(msgJo.getString("time")));
            emMessage.setMsgId(msgJo.getString("msgId"));
        } catch (Exception e) {
            return null;
        }
        // Attributes are restored in the same order they were written. The first missing key
        // silently stops the rest, which mirrors how putLatestMessage saved them.
        try {
            setAttr(emMessage, msgJo, "my_nickname");
            setAttr(emMessage, msgJo, "my_pic_url");
            setAttr(emMessage, msgJo, "target_nickname");
            setAttr(emMessage, msgJo, "target_pic_url");
        } catch (Exception e) {
        }
        try {
            // Setting "param" back as a JSONObject lets convertSystemPushMessage read a rebuilt
            // message the same way as a live one.
            String extra = msgJo.getString("extra");
            if (!TextUtils.isEmpty(extra)) {
                emMessage.setAttribute("param", new org.json.JSONObject(extra));
            }
        } catch (Exception e) {
        }
        return emMessage;
    }

    /**
     * org.json getString throws when the key is absent, so the caller decides whether to continue.
     * Empty values are not set as attributes.
     */
    private static void setAttr(EMMessage emMessage, org.json.JSONObject msgJo, String key) throws Exception {
        String val = msgJo.getString(key);
        if (!TextUtils.isEmpty(val)) {
            emMessage.setAttribute(key, val);
        }
    }

    //////////////////---------  对方个人信息_Tag   -----------------------------------
    private static final String Tag_TargetNickname = "Tag_TargetNickname_";
    /**
     * Keys are the prefix plus the user name. For example, a nickname for "u2" is stored under
     * "Tag_TargetNickname_u2".
     */
    private static final String Tag_TargetPicUrl = "Tag_TargetPicUrl_";

    public static String getTargetNickname(String targeteUsername) {
        return SharedPreUtil.getValue(App.getInstance(), Tag_TargetNickname + targeteUsername);
    }

    public static String getTargetPicUrl(String targeteUsername) {
        return SharedPreUtil.getValue(App.getInstance(), Tag_TargetPicUrl + targeteUsername);
    }

    public static void updateTargetNickname(String targeteUsername, String targeteNickName) {
        SharedPreUtil.putValue(App.getInstance(), Tag_TargetNickname + targeteUsername, targeteNickName);
    }

    public static void updateTargetPicUrl(String targeteUsername, String targetePicUrl) {
        SharedPreUtil.putValue(App.getInstance(), Tag_TargetPicUrl + targeteUsername, targetePicUrl);
    }

    //////////////////---------  对方个人信息_Tag   -----------------------------------
    //////////////////---------  消息体转换_Tag   -----------------------------------

    public static class HowardEMMessage {
        /**
         * These keys are the same attribute names that putLatestMessage reads and getLatestMessage
         * restores. On a message, the "my_*" attributes describe its sender and the "target_*"
         * attributes describe its recipient.
         */
        static final String Tag_My_Nickname = "my_nickname";
        static final String Tag_My_Pic_Url = "my_pic_url";
        static final String Tag_Target_Nickname = "target_nickname";
        static final String Tag_Target_Pic_Url = "target_pic_url";

        /**
         * Attributes are written straight onto this message. The private fields below only cache
         * them.
         */
        private EMMessage mEMMessage;

        public HowardEMMessage(EMMessage emMessage) {
            this.mEMMessage = emMessage;
        }

        public EMMessage getEMMessage() {
            return mEMMessage;
        }

        /**
         * 根据Tag_My_Nickname加入到属性中去.
         */
        public void setMyNickName(String nickName, String myUsername) {
            // The caller's "my" is mapped to the message's point of view. For example, with
            // myUsername "u1" and a message from "u2", u1 is the recipient, so the nickname goes
            // to target_nickname. If myUsername is empty, nothing is written.
            if (!TextUtils.isEmpty(myUsername)) {
                if (myUsername.equals(mEMMessage.getFrom())) {
                    setMyNickName(nickName);
                } else {
                    setTargetNickname(nickName);
                }
            }
        }

        /**
         * 根据Tag_My_Pic_Url加入到属性中去.
         */
        public void setMyPicUrl(String picUrl, String myUsername) {
            // Same mapping as setMyNickName. The url goes to my_pic_url only when myUsername sent
            // the message, and to target_pic_url otherwise.
            if (!TextUtils.isEmpty(myUsername)) {
                if (myUsername.equals(mEMMessage.getFrom())) {
                    setMyPicUrl(picUrl);
                } else {
                    setTargetPicUrl(picUrl);
                }
            }
        }

        /**
         * 根据Tag_Target_Nickname加入到属性中去.
         */
        public void setTargetNickname(String nickName, String myUsername) {
            if (!TextUtils.isEmpty(myUsername)) {
                if (myUsername.equals(mEMMessage.getFrom())) {
                    setTargetNickname(nickName);
                } else {
                    setMyNickName(nickName);
                }
            }
        }

        /**
         * 根据Tag_Target_Pic_Url加入到属性中去.
         */
        public void setTargetPicUrl(String picUrl, String myUsername) {
            if (!TextUtils.isEmpty(myUsername)) {
                if (myUsername.equals(mEMMessage.getFrom())) {
                    setTargetPicUrl(picUrl);
                } else {
                    setMyPicUrl(picUrl);
                }
            }
        }

        /**
         * 获取对方的nickname
         *
         * @param myUsername 我自己的username
         * @return 对方的nickname
         */
        public String getTargetNickname(String myUsername) {
            // An empty myUsername returns the literal "参数错误", which callers receive as if it were
            // a name. Any user who is not the sender is treated as the recipient. So for a message
            // from "u2", myUsername "u1" gets my_nickname, which is u2's nickname.
            if (TextUtils.isEmpty(myUsername)) {
                return "参数错误";
            }
            if (myUsername.equals(mEMMessage.getFrom())) {
                return getTargetNickname();
            } else {
                return getMyNickName();
            }
        }

        /**
         * 获取对方的PicUrl
         *
         * @param myUsername 我自己的username
         * @return 对方的PicUrl
         */
        public String getTargetPicUrl(String myUsername) {
            // Same rule as getTargetNickname, applied to the picture-url attributes.
            if (TextUtils.isEmpty(myUsername)) {
                return "参数错误";
            }
            if (myUsername.equals(mEMMessage.getFrom())) {
                return getTargetPicUrl();
            } else {
                return getMyPicUrl();
            }
        }

        /**
         * 获取我自己的nickname
         *
         * @param myUsername 我自己的username
         * @return 我自己的nickname
         */
        public String getMyNickName(String myUsername) {
            if (TextUtils.isEmpty(myUsername)) {
                return "参数错误";
            }
            if (myUsername.equals(mEMMessage.getFrom())) {
                return getMyNickName();
            } else {
                return getTargetNickname();
            }
        }

        /**
         * 获取我自己的PicUrl
         *
         * @param myUsername 我自己的username
         * @return 我自己的PicUrl
         */
        public String getMyPicUrl(String myUsername) {
            // The inverse of getTargetPicUrl, using the same sender test.
            if (TextUtils.isEmpty(myUsername)) {
                return "参数错误";
            }
            if (myUsername.equals(mEMMessage.getFrom())) {
                return getMyPicUrl();
            } else {
                return getTargetPicUrl();
            }
        }


        /**
         * 根据Tag_My_Nickname加入到属性中去.
         */
        public void setMyNickName(String nickName) {
            // Writes the attribute and fills the cache, so a later getter returns the new value
            // without re-reading the message.
            mEMMessage.setAttribute(Tag_My_Nickname, nickName);
            myNickName = nickName;
        }

        /**
         * 根据Tag_My_Pic_Url加入到属性中去.
         */
        public void setMyPicUrl(String picUrl) {
            mEMMessage.setAttribute(Tag_My_Pic_Url, picUrl);
            myPicUrl = picUrl;
        }

        /**
         * 根据Tag_Target_Nickname加入到属性中去.
         */
        public void setTargetNickname(String nickName) {
            mEMMessage.setAttribute(Tag_Target_Nickname, nickName);
            targetNickname = nickName;
        }

        /**
         * 根据Tag_Target_Pic_Url加入到属性中去.
         */
        public void setTargetPicUrl(String picUrl) {
            mEMMessage.setAttribute(Tag_Target_Pic_Url, picUrl);
            targetPicUrl = picUrl;
        }

        public String getTargetUsername(String myUsername) {
            if (TextUtils.isEmpty(myUsername)) {
                return "参数错误";
            }
            if (myUsername.equals(mEMMessage.getFrom())) {
                return mEMMessage.getTo();
            } else {
                return mEMMessage.getFrom();
            }
        }

        /**
         * A null or empty cache means the attribute has not been read yet. The lazy getters below
         * fill it in.
         */
        private String myNickName;
        private String myPicUrl;

        private String targetNickname;
        private String targetPicUrl;

        /**
         * Reads the attribute only while the cache is empty. A missing attribute prints the
         * exception and returns null, and the next call tries again.
         */
        private String getTargetNickname() {
            if (TextUtils.isEmpty(targetNickname)) {
                try {
                    targetNickname = mEMMessage.getStringAttribute(Tag_Target_Nickname);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
            return targetNickname;
        }

        /**
         * Same lazy read as getTargetNickname, for target_pic_url.
         */
        private String getTargetPicUrl() {
            if (TextUtils.isEmpty(targetPicUrl)) {
                try {
                    targetPicUrl = mEMMessage.getStringAttribute(Tag_Target_Pic_Url);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
            return targetPicUrl;
        }

        /**
         * Same lazy read, for my_nickname.
         */
        private String getMyNickName() {
            if (TextUtils.isEmpty(myNickName)) {
                try {
                    myNickName = mEMMessage.getStringAttribute(Tag_My_Nickname);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
            return myNickName;
        }

        /**
         * Same lazy read, for my_pic_url.
         */
        private String getMyPicUrl() {
            if (TextUtils.isEmpty(myPicUrl)) {
                try {
                    myPicUrl = mEMMessage.getStringAttribute(Tag_My_Pic_Url);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
            return myPicUrl;
        }
    }


    /**
     * Null or empty input gives "". A text body's string form such as txt:"hello" becomes hello:
     * the marker is removed, then the trailing quote is cut. Any other input is treated as a
     * BaseEntity JSON whose data holds a PushEntity.
     */
    public static String convertMsgBody(String data) {
        if (StringUtil.isNullOrEmpty(data)) {
            return "";
        }
        if (data.startsWith("txt:\"")) {
            String body = data.replace("txt:\"", "");
            return body.substring(0, body.length() - 1);
        }
        PushEntity pushEntity = null;
        try {
            BaseEntity entity = JSONObject.parseObject(data, BaseEntity.class);
            // An unsuccessful entity leaves pushEntity null, so the result is "", the same as for
            // a parse error.
            if (entity.isSuccess()) {
                pushEntity = JSONObject.parseObject(entity.getData(), PushEntity.class);
            }
        } catch (JSONException e) {
            return "";
        }
        return pushEntity == null ? "" : pushEntity.getContent();
    }

    /**
     * Reads the "param" JSON attribute and unwraps it the same way as convertMsgBody. A null
     * message, a missing attribute, bad JSON or an unsuccessful entity all give null.
     */
    public static PushEntity convertSystemPushMessage(EMMessage message) {
        if (message == null) return null;
        String attr;
        try {
            attr = message.getJSONObjectAttribute("param").toString();
        } catch (HyphenateException e) {
            return null;
        }
        try {
            BaseEntity entity = JSONObject.parseObject(attr, BaseEntity.class);
            return entity.isSuccess() ? JSONObject.parseObject(entity.getData(), PushEntity.class) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Clears the stored list before the request. Ids queued while the request is in flight are
     * therefore kept apart from the batch being sent. State "1" reports these ids as read, whereas
     * MessageObserver reports "0" on receipt.
     */
    public static void markAllMsgsReaded() {
        String old = SharedPreUtil.getValue(App.getInstance(), "received_msg_id");
        if (!StringUtil.isNullOrEmpty(old)) {
            SharedPreUtil.putValue(App.getInstance(), "received_msg_id", "");
            // For example, "a~!@#b" splits into ["a", "b"].
            String[] ids = old.split("~!@#");
            NetController.markSystemPushState(SharedPreUtil.getUserName(App.getInstance()), ids, "1", new NetController.DefaultNetCallback() {
                @Override
                public void onNetComplete(ResultEntity entity) {
                    Logger.e("标记消息已读" + (entity.getIsSuccess() ? "成功" : "失败"));
                    // On failure each id is appended again, after any ids queued meanwhile, so the
                    // batch is retried on the next call.
                    if (!entity.getIsSuccess()) {
                        for (String id : ids) {
                            addReceivedMsgId(id);
                        }
                    }
                }
            });
        }
    }
}
