/*
 * Receives Hyphenate chat messages as a single shared listener. It filters system pushes, records
 * each kept message with putLatestMessage, and then reacts to it. Depending on the state set by
 * chat screens through setIsInChatView, setChatTargetId and setMyMessageListener, it forwards the
 * message to a listener, vibrates or posts a notification. A system push is a message from "admin"
 * to the fixed group. Pushes aimed at another user are removed locally and skipped. The others are
 * reported received (state "0") and their ids queued for markAllMsgsReaded. Each batch ends with a
 * "com_selnomex_jdb_receiver_new_message" broadcast.
 */
package com.selnomex.jdb.user.easemob;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.PushEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.ui.msg.ChatActivity;
import com.selnomex.jdb.user.ui.msg.SystemMsgActivity;
import com.selnomex.jdb.user.util.Logger;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.util.StringUtil;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class MessageObserver implements EMMessageListener {
    private Context mContext;

    /**
     * Starts as true, so until a screen clears it, incoming messages vibrate instead of producing
     * notifications.
     */
    private boolean isInChatView = true;
    private String mChatTargetId = null;

    private final long[] Vibrator_Pattern = new long[]{100, 400, 100, 400};

    private static MessageObserver mInstance;

    /**
     * Only the first caller's context is used. The application context is kept, so the Activity
     * itself is not held.
     */
    public static MessageObserver getObserver(Activity context) {
        if (mInstance == null) {
            mInstance = new MessageObserver(context);
        }
        return mInstance;
    }

    private MessageObserver(Activity context) {
        this.mContext = context.getApplicationContext();
    }

    public void setIsInChatView(boolean inChatView) {
        isInChatView = inChatView;
    }

    /**
     * The group id is mapped to "admin" because system pushes arrive from "admin".
     * onMessageReceived matches senders against this id.
     */
    public void setChatTargetId(String id) {
        if (EaseMobManager.groupId.equals(id)) {
            mChatTargetId = "admin";
        } else {
            mChatTargetId = id;
        }
    }

    public boolean isInChatView() {
        return isInChatView;
    }

    /**
     * Returns null whenever the chat view flag is false, whatever id was set.
     */
    public String getChatTargetId() {
        return isInChatView ? mChatTargetId : null;
    }

    private MyMessageListener mMyMessageListener;

    public void setMyMessageListener(MyMessageListener listener) {
        mMyMessageListener = listener;
    }

    public MyMessageListener getMyMessageListener() {
        return mMyMessageListener;
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        // In chat view, a message from the current target goes to the listener with no vibration,
        // and any other message vibrates. Outside chat view, a message from the target goes to the
        // listener and also vibrates, and any other message posts a notification.
        if (isInChatView) {
            for (EMMessage message : list) {
                // -1 marks a push meant for another user. It is neither stored nor shown.
                if (markToReceived(message) == -1) {
                    continue;
                }
                EaseMobSharedManager.putLatestMessage(message);
                if (mMyMessageListener != null && message.getFrom().equals(mChatTargetId)) {
                    mMyMessageListener.onMessageReceived(message);
                    continue;
                }
                //----------  震动
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern waits 100 ms, vibrates 400 ms, waits 100 ms and vibrates 400 ms. A
                // repeat index of -1 plays it once.
                vibrator.vibrate(Vibrator_Pattern, -1);
            }
        } else {
            for (EMMessage message : list) {
                if (markToReceived(message) == -1) {
                    continue;
                }
                EaseMobSharedManager.putLatestMessage(message);
                if (mMyMessageListener != null && message.getFrom().equals(mChatTargetId)) {
                    mMyMessageListener.onMessageReceived(message);
                    //----------  震动
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(Vibrator_Pattern, -1);
                    continue;
                }
                //----------  通知
                buildNotification(message);
            }
        }
        // Sent once per batch, even when every message was skipped.
        mContext.sendBroadcast(new Intent("com_selnomex_jdb_receiver_new_message"));
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> list) {
    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> list) {
    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {
    }

    /**
     * Returns 1 for an ordinary message and 2 for a push whose "param" cannot be parsed. It
     * returns 0 for a push for this user, or with no target, which is reported and queued. It
     * returns -1 for a push for someone else, which is deleted from the group conversation. Only
     * -1 changes what the caller does.
     */
    private int markToReceived(EMMessage message) {
        if (isSystemPush(message)) {
            PushEntity pushEntity = EaseMobSharedManager.convertSystemPushMessage(message);
            if (pushEntity == null) {
                return 2;
            }
            String username = SharedPreUtil.getUserName(App.getInstance());
            // An empty target is accepted just like a match on the current user name.
            if (StringUtil.isNullOrEmpty(pushEntity.getTarget()) || username.equals(pushEntity.getTarget())) {
                NetController.markSystemPushState(username, new String[]{pushEntity.getId()}, "0", new NetController.DefaultNetCallback() {
                    @Override
                    public void onNetComplete(ResultEntity entity) {
                        Logger.e("标记消息已接收" + (entity.getIsSuccess() ? "成功" : "失败"));
                    }
                });
                // The queued id is later reported with state "1" by markAllMsgsReaded.
                EaseMobSharedManager.addReceivedMsgId(pushEntity.getId());
                return 0;
            }
            EMClient.getInstance().chatManager().getConversation(EaseMobManager.groupId).removeMessage(message.getMsgId());
            return -1;
        }
        return 1;
    }

    private boolean isSystemPush(EMMessage message) {
        return "admin".equals(message.getFrom()) && EaseMobManager.groupId.equals(message.getTo());
    }

    private void buildNotification(EMMessage message) {
        // Notifications depend on the user's saved preference. When it is off, nothing is posted,
        // and no vibration is used in its place.
        if (!SharedPreUtil.getNotifyState(mContext)) {
            return;
        }
        String titleS = mContext.getString(R.string.push_title) + "推送";
        String contentS = "你有新消息啦";

        String username = message.getFrom();
        Intent resultIntent;
        // A system push opens the system message screen. An ordinary message opens the chat screen
        // with the message passed under "howard_jdb_key_normal".
        if (isSystemPush(message)) { //---从系统消息进入
            resultIntent = new Intent(mContext, SystemMsgActivity.class);
        } else {  //---普通消息
            resultIntent = new Intent(mContext, ChatActivity.class);
            resultIntent.putExtra("howard_jdb_key_normal", message);
        }

        // The sender's hash is both the notification id and the request code. A newer message from
        // the same sender replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes its
        // intent extras.
        int AutoMsgId = username.hashCode();
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(titleS);
        bigTextStyle.bigText(contentS);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setTicker(titleS)
                .setSmallIcon(R.mipmap.ic_launcher)//设置小图标
                .setWhen(System.currentTimeMillis())//设置推送时间
                .setAutoCancel(true)//点击后自动清除
                .setContentTitle(titleS)//设置标题
                .setContentText(contentS)//设置内容
                .setStyle(bigTextStyle)//设置大文本样式
                .setContentIntent(PendingIntent.getActivity(mContext, AutoMsgId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));//点击事件

        // setStyle attached the style to mBuilder, so building through the style yields the
        // builder's notification. Default sound and vibration are then added to it.
        Notification notification = bigTextStyle.build();
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        NotificationManager nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(AutoMsgId, notification);
    }
}
