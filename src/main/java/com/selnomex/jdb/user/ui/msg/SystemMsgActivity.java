/*
 * Shows the system notices held in one fixed chat conversation as a newest-first list and keeps
 * that list current. initView builds the adapter and registers a listener on MessageObserver that
 * reloads the list on the UI thread when a message for mTargetId arrives. onResume also reloads,
 * and onDestroy clears the listener and target again. refresh reads the conversation from
 * EMClient, marks it read, broadcasts the new-message intent and gives the messages to the
 * adapter, which turns each one into a PushEntity and decides whether its row can be tapped.
 */
package com.selnomex.jdb.user.ui.msg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.bean.PushEntity;
import com.selnomex.jdb.user.easemob.EaseMobSharedManager;
import com.selnomex.jdb.user.easemob.MessageObserver;
import com.selnomex.jdb.user.ui.WebViewActivity;
import com.selnomex.jdb.user.ui.user.OrderListActivity;
import com.selnomex.jdb.user.util.StringUtil;
import com.selnomex.jdb.user.widget.TransitView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class SystemMsgActivity extends BaseActivity {
    /**
     * Id of the conversation this screen lists; the same value is given to MessageObserver as the
     * chat target and is used to look up the conversation and its latest message.
     */
    private final String mTargetId = "218979106832777648";
    private EMConversation conversation;
    private boolean hasMore = true;
    private ListView mListView;
    /**
     * Messages in conversation order with the latest one at the end; null until refresh first
     * loads a conversation, which getCount treats as an empty list.
     */
    List<EMMessage> mMessages;
    BaseAdapter mAdapter;
    LayoutInflater mInflater;
    private TransitView mNoDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg);

        setTitle(getResources().getString(R.string.app_name));

        initView();
        // 清除所有消息的红点
        EaseMobSharedManager.markAllMsgsReaded();
        sendBroadcast(new Intent("com_selnomex_jdb_receiver_new_message"));
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the listener drops the lambda that holds this activity and calls refresh, so
        // new messages no longer reach a destroyed screen; the chat target is reset along with it.
        MessageObserver.getObserver(this).setMyMessageListener(null);
        MessageObserver.getObserver(this).setChatTargetId(null);
    }

    private void initView() {
        mNoDataView = (TransitView) findViewById(R.id.transit);
        mListView = (ListView) findViewById(R.id.list);

        MessageObserver.getObserver(this).setChatTargetId(mTargetId);
        // Posted with runOnUiThread so refresh touches views and the adapter only on the main
        // thread, whatever thread delivers the message.
        MessageObserver.getObserver(this).setMyMessageListener(message -> {
            runOnUiThread(() -> refresh());
        });

        mInflater = LayoutInflater.from(this);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mMessages == null ? 0 : mMessages.size();
            }

            @Override
            public Object getItem(int position) {
                return mMessages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.msg_sys_item, parent, false);
                    holder = new ViewHolder();
                    holder.content = (LinearLayout) convertView.findViewById(R.id.content);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    holder.text = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Rows are read back to front so the newest notice sits on top: with three
                // messages, position 0 reads index 2 (the latest message appended in refresh) and
                // position 2 reads index 0.
                final EMMessage msg = mMessages.get(getCount() - 1 - position);
                final PushEntity entity = EaseMobSharedManager.convertSystemPushMessage(msg);
                // A message that does not convert to a PushEntity is removed from mMessages and
                // the list is redrawn without it; this row is returned showing whatever it last
                // held.
                if (entity == null) {
                    mMessages.remove(msg);
                    mAdapter.notifyDataSetChanged();
                } else {
                    holder.time.setText(StringUtil.getDateDiffStr(String.valueOf(msg.getMsgTime())));
                    holder.text.setText(entity.getTitle());
                    // Only notices that are not plain text get the white rect background and a
                    // click action; the else branch resets both, because a recycled row view keeps
                    // the background and listener of its previous message.
                    if (!entity.isNormalTextType()) {
                        holder.content.setBackgroundResource(R.drawable.rect_no_border_white);
                        holder.content.setOnClickListener(v -> {
                            // Type "1" opens WebViewActivity with the notice content and title
                            // under the normal0 and normal1 extra keys; any other clickable type
                            // opens the order list.
                            if ("1".equals(entity.getType())) {
                                Intent intent = new Intent(SystemMsgActivity.this, WebViewActivity.class);
                                intent.putExtra("howard_jdb_key_normal0", entity.getContent());
                                intent.putExtra("howard_jdb_key_normal1", entity.getTitle());
                                startActivity(intent);
                            } else {
                                startActivity(new Intent(SystemMsgActivity.this, OrderListActivity.class));
                            }
                        });
                    } else {
                        holder.content.setBackgroundColor(Color.WHITE);
                        holder.content.setOnClickListener(v -> {
                        });
                    }
                }

                return convertView;
            }
        };
        mListView.setAdapter(mAdapter);
    }

    public void refresh() {
        // The loading view stays up until a conversation is found; it is then hidden, or, with no
        // conversation, switched to the empty style with its notice text.
        mNoDataView.setVisibility(View.VISIBLE);
        mNoDataView.setLoadingStyle();

        conversation = EMClient.getInstance().chatManager().getConversation(mTargetId);
        EMMessage latestMessage = EaseMobSharedManager.getLatestMessage(mTargetId);

        // totalCount is used as the page size for loadMoreMsgFromDB, so up to every stored message
        // of the conversation is asked for in one call; it stays 0 without a conversation.
        int totalCount = 0;
        if (conversation != null) {
            totalCount = conversation.getAllMsgCount();
        }

        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            sendBroadcast(new Intent("com_selnomex_jdb_receiver_new_message"));

            // With no latest message, mMessages keeps whatever was loaded before.
            if (latestMessage == null) {
                mNoDataView.setVisibility(View.GONE);
            } else {
                // 加载更多消息，从数据库获取
                mMessages = conversation.loadMoreMsgFromDB(latestMessage.getMsgId(), totalCount);
                // Appended after the loaded messages so it is the last entry, which getView shows
                // at position 0.
                mMessages.add(latestMessage);
                mNoDataView.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mNoDataView.setNoDataStyle(null);
            mNoDataView.setText("暂无新消息");
        }

    }

    //item布局
    static class ViewHolder {
        LinearLayout content;
        TextView time;
        TextView text;
    }
}
