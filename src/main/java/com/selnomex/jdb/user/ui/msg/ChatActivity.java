/*
 * A one-to-one text chat screen built on the Hyphenate chat SDK. onCreate finds the chat partner
 * either from a serialized UserEntity extra or, failing that, from an EMMessage extra under the
 * same key. It then lets initParam load local history before initView draws each message as an
 * inflated bubble row in a LinearLayout inside a ScrollView. Sent messages are drawn at once, and
 * their status callback shows or hides a retry marker; incoming messages arrive through the shared
 * MessageObserver, and pull-to-refresh adds older pages at the top. A connectivity receiver
 * toggles a no-network banner, and a global layout listener resizes the content root as the soft
 * keyboard opens and closes.
 */
package com.selnomex.jdb.user.ui.msg;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnomex.jdb.user.Constant;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.bean.UserEntity;
import com.selnomex.jdb.user.easemob.EaseMobManager;
import com.selnomex.jdb.user.easemob.EaseMobSharedManager;
import com.selnomex.jdb.user.easemob.MessageObserver;
import com.selnomex.jdb.user.util.ImageLoader;
import com.selnomex.jdb.user.util.Logger;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.util.StringUtil;
import com.selnomex.jdb.user.widget.TransitView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatActivity extends BaseActivity {

    private ScrollView mScrollView;
    private LinearLayout mLayout;
    private EditText mMsgEdit;
    private TextView mNonetTv;
    /**
     * mTargetUser comes from the intent or is rebuilt from a message plus cached values; mMyUser
     * is read from SharedPreUtil in initParam.
     */
    private UserEntity mTargetUser = null, mMyUser;
    private SwipeRefreshLayout mRefresh;
    private EMConversation conversation;
    private LayoutInflater mInflater;
    private Handler mDelayScrollHandler;
    /**
     * Stays null when there is no conversation or no cached latest message; otherwise it runs
     * oldest first, so index 0 matches the top row and is loadMore's paging anchor.
     */
    private List<EMMessage> mMessages;
    private ConnectionChangeReceiver myReceiver;
    private TransitView mTransit;

    /**
     * Both are overwritten by every sent and every received message, holding its "MM-dd" date and
     * its raw body string.
     */
    private String lastDate = null, lastMsg = null;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Filled by getStatusHeight in autoFitKeyBoardSize and added back into every height computed
     * in possiblyResizeChildOfContent.
     */
    private int statusBarHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 软键盘弹出时调整布局，默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.msg_chat);

        mTransit = (TransitView) findViewById(R.id.transit);
        // One extra key carries either a UserEntity or an EMMessage, so a caller supplies one or
        // the other.
        mTargetUser = (UserEntity) getIntent().getSerializableExtra("howard_jdb_key_normal");
        if (mTargetUser == null) {
            //未传入用户时从消息中取得对方信息
            EMMessage message = getIntent().getParcelableExtra("howard_jdb_key_normal");
            if (message == null) {
                toastMsg("参数错误，请稍后再试");
                // Returning here skips initParam, initView and registerReceiver, so myReceiver
                // stays null; onDestroy's unregisterReceiver checks for null for this reason. The
                // transit view becomes a tap-to-finish error page.
                mTransit.setNoDataStyle(() -> finish());
                mTransit.setText("出错啦，点击返回吧");
                return;
            }
            // The wrapper picks whichever side of the message is not the logged-in username; the
            // nickname and picture then come from values cached by an earlier opening with a full
            // UserEntity.
            EaseMobSharedManager.HowardEMMessage msg = new EaseMobSharedManager.HowardEMMessage(message);
            String username = SharedPreUtil.getUserName(this);
            mTargetUser = new UserEntity();
            mTargetUser.setUserName(msg.getTargetUsername(username));
            mTargetUser.setNickName(EaseMobSharedManager.getTargetNickname(mTargetUser.getUserName()));
            mTargetUser.setPicUrl(EaseMobSharedManager.getTargetPicUrl(mTargetUser.getUserName()));
        } else {
            // Caching the partner's nickname and picture lets a later opening that only has a
            // message rebuild the same user in the branch above.
            EaseMobSharedManager.updateTargetNickname(mTargetUser.getUserName(), mTargetUser.getNickName());
            EaseMobSharedManager.updateTargetPicUrl(mTargetUser.getUserName(), mTargetUser.getPicUrl());
        }

        setTitle(mTargetUser.getNickName());
        // initParam must run before initView, because initHistory in initView draws the mMessages
        // list that initParam loads.
        initParam();
        initView();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        // Clears the listener so later incoming messages stop adding rows to this destroyed
        // screen, and resets the chat target set in initParam.
        MessageObserver.getObserver(this).setMyMessageListener(null);
        MessageObserver.getObserver(this).setChatTargetId(null);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new ConnectionChangeReceiver();
        //注册receiver
        registerReceiver(myReceiver, filter);
    }

    private void unregisterReceiver() {
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }

    private void initParam() {
        // The partner's username is registered with the shared MessageObserver here; onDestroy
        // sets it back to null.
        MessageObserver.getObserver(this).setChatTargetId(mTargetUser.getUserName());
        mMyUser = SharedPreUtil.getUser(this);
        mDelayScrollHandler = new Handler();

        conversation = EMClient.getInstance().chatManager().getConversation(mTargetUser.getUserName());
        EMMessage latestMessage = EaseMobSharedManager.getLatestMessage(mTargetUser.getUserName());
        int totalCount;
        if (conversation != null) totalCount = conversation.getAllMsgCount();
        else totalCount = 0;
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            // After all messages are marked read, a broadcast with this action is sent for any
            // receiver listening for it.
            sendBroadcast(new Intent("com_selnomex_jdb_receiver_new_message"));
            // Without a cached latest message no history is loaded, even if the conversation holds
            // messages; mMessages then stays null and loadMore only shows the "never chatted"
            // toast.
            if (latestMessage == null) {
                mTransit.setVisibility(View.GONE);
            } else {
                // Loads up to totalCount messages before the cached message's id; the cached
                // message, the newest, is then put at the end of the list.
                mMessages = conversation.loadMoreMsgFromDB(latestMessage.getMsgId(), totalCount);
                //加入最后一条消息（缓存消息）
                mMessages.add(latestMessage);
                // The overlay delay grows with history size: 300 messages hide it after 30 ms, and
                // fewer than 10 give 0 ms.
                mDelayScrollHandler.postDelayed(() -> mTransit.setVisibility(View.GONE), totalCount / 10);
            }
        } else {
            mTransit.setVisibility(View.GONE);
        }

    }

    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.user_im_scroll);
        mLayout = (LinearLayout) findViewById(R.id.user_im_content);
        mMsgEdit = (EditText) findViewById(R.id.user_im_edit);
        mNonetTv = (TextView) findViewById(R.id.user_im_notice_nonet);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mInflater = LayoutInflater.from(this);
        initHistory();

        // Returning false keeps the EditText's normal focus and keyboard handling; the 200 ms
        // delay gives the keyboard resize time to finish before scrolling.
        mMsgEdit.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    scrollToBottom(200);
                    break;
            }
            return false;
        });
        // The trimmed text is checked first, then the connection; while logging in, a toast is
        // shown and the typed text stays in the box.
        findViewById(R.id.user_im_send).setOnClickListener((v) -> {
            scrollToBottom(50);
            String str = mMsgEdit.getText().toString().trim();
            if (StringUtil.isNullOrEmpty(str)) {
                toastMsg("请输入消息内容后再发送!");
            } else if (!EMClient.getInstance().isConnected()) {
                toastMsg("聊天服务器账号登录中，请稍后...");
                EaseMobManager.tryToLogin(this);
            } else {
                // The wrapper stores both sides' nicknames and picture URLs on the new text
                // message before getEMMessage hands back the SDK message.
                final EaseMobSharedManager.HowardEMMessage msg = new EaseMobSharedManager.HowardEMMessage(EMMessage.createTxtSendMessage(str,
                        mTargetUser.getUserName()));
                //记录发件人信息
                msg.setMyNickName(mMyUser.getNickName());
                msg.setMyPicUrl(mMyUser.getPicUrl());
                msg.setTargetNickname(mTargetUser.getNickName());
                msg.setTargetPicUrl(mTargetUser.getPicUrl());

                final EMMessage message = msg.getEMMessage();
                // The bubble is added and the input cleared before sending, so the row stays on
                // screen whether or not the send later succeeds.
                final View sendView = sendSuccess(message, true);
                message.setMessageStatusCallback(new EMCallBack() {
                    // Each sent message has its own callback state: the fail ViewStub is inflated
                    // at most once, and later failures only show the inflated view again.
                    View failView;
                    boolean isInflateFail = false;

                    @Override
                    public void onSuccess() {
                        Logger.e("send onSuccess");
                        // message发送成功以后再在本地储存
                        // The local clock replaces the message time before it is cached.
                        message.setMsgTime(System.currentTimeMillis());
                        // The cached message becomes the anchor that initParam uses the next time
                        // this chat opens.
                        EaseMobSharedManager.putLatestMessage(message);
                        runOnUiThread(() -> {
                            // A fail view exists only after an earlier error, so this hides the
                            // marker once a retry succeeds.
                            if (isInflateFail) {
                                sendView.findViewById(R.id.send_fail).setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String error) {
                        Logger.e("send onError: code:" + code + " error:" + error);
                        ChatActivity.this.runOnUiThread(() -> {
                            if (!isInflateFail) {
                                // Once inflated, the ViewStub is removed from the row, so a second
                                // lookup would find nothing; isInflateFail routes later failures
                                // to the else branch.
                                ViewStub stub = (ViewStub) sendView.findViewById(R.id.send_fail_stub);
                                stub.inflate();
                                failView = sendView.findViewById(R.id.send_fail);
                                // A retry resends the same message object, which keeps this
                                // callback, so the next success hides the marker and the next
                                // failure shows it again.
                                failView.setOnClickListener((v) -> {
                                    failView.setVisibility(View.INVISIBLE);
                                    EMClient.getInstance().chatManager().sendMessage(message);
                                });
                                isInflateFail = true;
                            } else {
                                failView.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                        Logger.e("send onProgress");
                    }
                });
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        });

        mNonetTv.setOnClickListener((v) -> {
            Intent intent;
            // Builds newer than API 10 open the wireless settings action; older ones target the
            // settings component directly.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            } else {
                intent = new Intent();
                ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                intent.setComponent(component);
                intent.setAction("android.intent.action.VIEW");
            }
            startActivityForResult(intent, Constant.RESULT_CODE_NET_SET);
        });
        mRefresh.setOnRefreshListener(() -> {
            // Loading reads the local database synchronously, so the spinner is stopped right
            // away.
            mRefresh.setRefreshing(false);
            loadMore();
        });
        mRefresh.setColorSchemeColors(getResources().getColor(R.color.widget_button_normal));

        MessageObserver mo = MessageObserver.getObserver(this);
        // When the screen opened with no conversation, the first incoming message fetches it here
        // before marking the message read; the row is added on the UI thread.
        mo.setMyMessageListener((message) -> {
            lastDate = getFormatDate(message.getMsgTime());
            lastMsg = message.getBody().toString();
            if (conversation == null) {
                conversation = EMClient.getInstance().chatManager().getConversation(mTargetUser.getUserName());
            }
            conversation.markMessageAsRead(message.getMsgId());
            runOnUiThread(() -> {
                addItem(message);
                scrollToBottom(10);
            });
        });
        EMClient.getInstance().chatManager().addMessageListener(mo);
        autoFitKeyBoardSize();
    }

    private int usableHeightPrevious;

    private void autoFitKeyBoardSize() {
        // The first child of android.R.id.content is the layout inflated by setContentView.
        FrameLayout containView = (FrameLayout) findViewById(android.R.id.content); //activity的根视图
        mChildOfContent = containView.getChildAt(0);
        // Runs on every layout pass; possiblyResizeChildOfContent does work only when the visible
        // height has changed.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> possiblyResizeChildOfContent());

        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent
                .getLayoutParams();
        statusBarHeight = getStatusHeight();

    }

    private View mChildOfContent;

    /**
     * Example: with a 1920 px root and a 1020 px visible frame, the difference of 900 is above
     * 480, so the keyboard counts as open and the height becomes 1020 plus the status bar. Smaller
     * differences give the root height minus the frame top plus the status bar.
     */
    private void possiblyResizeChildOfContent() {

        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView()
                    .getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // A quarter of the root height is the threshold between keyboard open and keyboard
            // closed.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                frameLayoutParams.height = usableHeightSansKeyboard
                        - heightDifference + statusBarHeight;
            } else {
                Rect r = new Rect();
                mChildOfContent.getWindowVisibleDisplayFrame(r);
                frameLayoutParams.height = usableHeightSansKeyboard - r.top
                        + statusBarHeight;
            }
            mChildOfContent.requestLayout();
            // The stored height stops the next layout pass, which requestLayout itself triggers,
            // from resizing again.
            usableHeightPrevious = usableHeightNow;
        }

    }

    /**
     * Returns the height of the window's visible frame, which shrinks when the keyboard covers
     * part of the screen.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);

        return r.bottom - r.top;

    }

    /**
     * Records the message's date and body, appends its row, clears the input and scrolls; the
     * returned row is where the send callback shows its fail marker.
     */
    private View sendSuccess(EMMessage message, boolean isNeedAdd) {
        lastDate = getFormatDate(message.getMsgTime());
        lastMsg = message.getBody().toString();
        View sendView = addItem(message);
        mMsgEdit.setText("");
        scrollToBottom(10);
        return sendView;
    }

    private void loadMore() {
        if (mMessages == null || mMessages.size() == 0) {
            toastMsg("你们还没有聊过天呢");
            return;
        }
        // Paging starts from the oldest loaded entry, the top row.
        EMMessage msg = mMessages.get(0);
        // Fetches up to 15 messages older than the current top message from the local database.
        int num = 15;
        List<EMMessage> msgs = conversation.loadMoreMsgFromDB(msg.getMsgId(), num);
        if (msgs == null || msgs.size() == 0) {
            toastMsg("暂无更多聊天记录");
        } else {
            int size = msgs == null ? 0 : msgs.size();
            // Inserting from last to first, each at index 0, keeps the page's order: for [a, b,
            // c], c goes in first, then b above it, then a, so the top reads a, b, c.
            for (int idx = size - 1; idx >= 0; idx--) {
                addItem(0, msgs.get(idx));
            }
            // mMessages is kept in step with the rows so the next page starts from the new oldest
            // message.
            mMessages.addAll(0, msgs);
        }
    }

    private String getFormatDate(long date) {
        // Only two-digit month and day, with no year, using the default time zone.
        return new SimpleDateFormat("MM-dd").format(new Date(date));
    }

    private void scrollToBottom(int delay) {
        // Posting the scroll lets layout of newly added rows finish first, so it reaches the true
        // bottom.
        mDelayScrollHandler.postDelayed(() -> mScrollView.fullScroll(ScrollView.FOCUS_DOWN), delay);
    }

    /**
     * Draws the loaded history from oldest to newest, then scrolls down; does nothing when
     * initParam left mMessages null.
     */
    private void initHistory() {
        if (mMessages != null) {
            int size = mMessages == null ? 0 : mMessages.size();
            for (int idx = 0; idx < size; idx++) {
                addItem(mMessages.get(idx));
            }
            scrollToBottom(10);
        }
    }

    private View addItem(EMMessage msg) {
        return addItem(-1, msg);
    }

    private View addItem(int index, EMMessage msg) {
        View convertView = mInflater.inflate(R.layout.msg_chat_item,
                mLayout, false);

        View myContent = convertView.findViewById(R.id.msg_detail_item_my);
        ImageView myHeader = (ImageView) convertView.findViewById(R.id.msg_detail_item_my_header);
        TextView myText = (TextView) convertView.findViewById(R.id.msg_detail_item_my_text);

        View friendContent = convertView.findViewById(R.id.msg_detail_item_target);
        ImageView friendHeader = (ImageView) convertView.findViewById(R.id.msg_detail_item_target_header);
        TextView friendText = (TextView) convertView.findViewById(R.id.msg_detail_item_target_text);

        //将发过来的txt字符与生成的eMBody区分开
        String msgBody = msg.getBody().toString().replace("txt:\"", "");
        msgBody = msgBody.substring(0, msgBody.length() - 1);

        //不是对方发来的
        if (!msg.getFrom().equals(mTargetUser.getUserName())) {
            //我的聊天气泡显示
            friendContent.setVisibility(View.GONE);
            myContent.setVisibility(View.VISIBLE);

            ImageLoader.display(myHeader, mMyUser.getPicUrl(), true);
            myText.setText(msgBody);
        } else {
            //对方过来的信息
            myContent.setVisibility(View.GONE);
            friendContent.setVisibility(View.VISIBLE);

            // When the partner's username is "admin", the app launcher icon is shown instead of a
            // picture URL.
            if ("admin".equals(msg.getFrom())) {
                ImageLoader.display(friendHeader, R.mipmap.ic_launcher, true);
            } else {
                ImageLoader.display(friendHeader, mTargetUser.getPicUrl(), true);
            }
            friendText.setText(msgBody);
        }
        // An index of -1 appends at the bottom; loadMore passes 0 to insert older rows at the top.
        if (index > -1) {
            mLayout.addView(convertView, index);
        } else {
            mLayout.addView(convertView);
        }
        return convertView;
    }

    /**
     * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy; it checks only
     * the mobile and Wi-Fi networks.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
            boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
            // The banner is shown only when neither mobile nor Wi-Fi reports connected; any other
            // network type counts as no network here.
            if (!mobConnected && !wifiConnected) {
                mNonetTv.setVisibility(View.VISIBLE);
            } else {
                mNonetTv.setVisibility(View.GONE);
            }
        }
    }
}
