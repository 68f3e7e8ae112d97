// Stands in for the chat SDK's com.hyphenate.chat.EMMessage: a text message with string / JSON
// attributes; Parcelable (not Serializable) so it can travel in an Intent.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {
    private String mMsgId;
    private String mFrom;
    private String mTo;
    private String mText;
    private long mMsgTime;
    /** 属性值为 String 或 JSONObject。 */
    private final Map<String, Object> mAttributes = new LinkedHashMap<>();
    boolean mRead;
    EMCallBack mCallback;

    private EMMessage() {
    }

    /** 新消息：新的唯一 msgId，发送者为当前登录用户（未登录为 ""），时间为现在。 */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage m = new EMMessage();
        String user = EMClient.getInstance().mUser;
        m.mMsgId = UUID.randomUUID().toString();
        m.mFrom = user == null ? "" : user;
        m.mTo = to;
        m.mText = content;
        m.mMsgTime = System.currentTimeMillis();
        return m;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public String getTo() {
        return mTo;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public void setMsgTime(long msgTime) {
        mMsgTime = msgTime;
    }

    /** 对方：自己发出的为收件人，否则为发送者。 */
    public String getUserName() {
        String user = EMClient.getInstance().mUser;
        return user != null && user.equals(mFrom) ? mTo : mFrom;
    }

    public EMTextMessageBody getBody() {
        return new EMTextMessageBody(mText);
    }

    public void setAttribute(String key, String value) {
        synchronized (mAttributes) {
            mAttributes.put(key, value);
        }
    }

    public void setAttribute(String key, JSONObject value) {
        synchronized (mAttributes) {
            mAttributes.put(key, value);
        }
    }

    public String getStringAttribute(String key) throws HyphenateException {
        synchronized (mAttributes) {
            Object value = mAttributes.get(key);
            if (!mAttributes.containsKey(key) || value instanceof JSONObject) {
                throw new HyphenateException("no string attribute: " + key);
            }
            return (String) value;
        }
    }

    public JSONObject getJSONObjectAttribute(String key) throws HyphenateException {
        synchronized (mAttributes) {
            Object value = mAttributes.get(key);
            if (!(value instanceof JSONObject)) {
                throw new HyphenateException("no JSON attribute: " + key);
            }
            return (JSONObject) value;
        }
    }

    /** 发送结果回调。 */
    public void setMessageStatusCallback(EMCallBack callback) {
        mCallback = callback;
    }

    /** 收件人一方的副本（未读，无回调）。 */
    EMMessage copy() {
        EMMessage m = new EMMessage();
        m.mMsgId = mMsgId;
        m.mFrom = mFrom;
        m.mTo = mTo;
        m.mText = mText;
        m.mMsgTime = mMsgTime;
        synchronized (mAttributes) {
            m.mAttributes.putAll(mAttributes);
        }
        return m;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMsgId);
        dest.writeString(mFrom);
        dest.writeString(mTo);
        dest.writeString(mText);
        dest.writeLong(mMsgTime);
        dest.writeInt(mRead ? 1 : 0);
        synchronized (mAttributes) {
            dest.writeInt(mAttributes.size());
            for (Map.Entry<String, Object> e : mAttributes.entrySet()) {
                boolean json = e.getValue() instanceof JSONObject;
                dest.writeString(e.getKey());
                dest.writeInt(json ? 1 : 0);
                dest.writeString(e.getValue() == null ? null : e.getValue().toString());
            }
        }
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage m = new EMMessage();
            m.mMsgId = in.readString();
            m.mFrom = in.readString();
            m.mTo = in.readString();
            m.mText = in.readString();
            m.mMsgTime = in.readLong();
            m.mRead = in.readInt() != 0;
            for (int n = in.readInt(); n > 0; n--) {
                String key = in.readString();
                boolean json = in.readInt() != 0;
                String value = in.readString();
                try {
                    m.mAttributes.put(key, json ? new JSONObject(value) : value);
                } catch (JSONException e) {
                    m.mAttributes.put(key, value);
                }
            }
            return m;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
