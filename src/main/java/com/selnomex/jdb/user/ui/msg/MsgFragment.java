package com.selnomex.jdb.user.ui.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseFragment;
import com.selnomex.jdb.user.easemob.EaseMobSharedManager;
import com.selnomex.jdb.user.ui.user.LoginActivity;
import com.selnomex.jdb.user.util.Logger;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.widget.TransitView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgFragment extends BaseFragment {

	List<EMConversation> mConversations;
	List<String> mConversationTags;
	private ListView mListView;
	private BaseAdapter mAdapter;
	private TransitView mNoDataView;
	String mUsername;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mContentView = mInflater.inflate(R.layout.msg, container, false);
		mNoDataView = (TransitView) mContentView.findViewById(R.id.transit);
		mContentView.findViewById(R.id.title_left_btn).setVisibility(View.GONE);
		setTitle("消息");

		initView();
		mUsername = SharedPreUtil.getUserName(getActivity());
		return this.mContentView;
	}

	private void initView() {
		if (mAdapter == null || mListView != mContentView.findViewById(R.id.list)) {
			mContentView.findViewById(R.id.title_left_btn).setVisibility(View.INVISIBLE);
			mListView = (ListView) mContentView.findViewById(R.id.list);
			if (mConversations == null || mConversations.size() <= 0) {
				mNoDataView.setNoDataStyle(() -> refresh());
			} else {
				mNoDataView.setVisibility(View.GONE);
			}

			mAdapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return mConversations == null ? 0 : mConversations.size();
				}

				@Override
				public Object getItem(int position) {
					return mConversations.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					Logger.e("MsgFragment getView getCount:" + getCount());
					Logger.e("conversation username:" + (mConversations.get(position) == null ? "null" : mConversations.get(position).getUserName()) + " tag:" + mConversationTags.get(position));
					return new ConversationItemDelLayout(getActivity(), mConversations.get(position), mUsername, (conversation) -> {
						EaseMobSharedManager.deleteLatestMessage(mConversations.get(position));
						EMClient.getInstance().chatManager().deleteConversation(mConversationTags.get(position), true);
						mConversations.remove(conversation);
						refresh();
					});
				}
			};

			mListView.setAdapter(mAdapter);
		} else {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initView();
	}

	public void refresh() {
		if (mContentView != null) {
			if (!SharedPreUtil.getLoginState(getActivity())) {
				mNoDataView.setVisibility(View.VISIBLE);
				mNoDataView.setUnLoginStyle(() -> {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("howard_jdb_key_normal", "f");
					startActivity(intent);
				});
			} else {
				mNoDataView.setLoadingStyle();
				Map<String, EMConversation> conv = EMClient.getInstance().chatManager().getAllConversations();
				if (conv == null) {
					showNoDataView();
				} else {
					mConversations = new ArrayList<>();
					mConversationTags = new ArrayList<>();
					for (Map.Entry<String, EMConversation> item : conv.entrySet()) {
						if (item.getValue() != null) {
							if (item.getValue().getLastMessage() != null) {
								mConversations.add(item.getValue());
                                mConversationTags.add(item.getKey());
							}
						}
					}
					if (mConversations.size() == 0) {
						showNoDataView();
					} else {
						mNoDataView.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
				}

				Logger.e("MsgFragment size:" + (mConversations == null ? 0 : mConversations.size()));
			}
		}
	}

	private void showNoDataView() {
		mNoDataView.setNoDataStyle(() -> refresh());
		mNoDataView.setImageRes(R.drawable.convesration, false);
		mNoDataView.setText("暂无新消息");
		mNoDataView.setVisibility(View.VISIBLE);
	}
}
