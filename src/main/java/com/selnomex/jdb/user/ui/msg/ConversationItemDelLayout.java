package com.selnomex.jdb.user.ui.msg;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.PushEntity;
import com.selnomex.jdb.user.easemob.EaseMobSharedManager;
import com.selnomex.jdb.user.util.ImageLoader;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.util.StringUtil;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConversationItemDelLayout extends RelativeLayout implements View.OnClickListener {

	public interface Callback {
		void onDel(EMConversation entity);
	}

	private EMConversation mData;

	private Callback mCb;

	private String mUsername;

	private TextView delete;// 删除的按钮
	private LinearLayout topLayout;// 上层的内容布局
	private Activity context;
	private int downX;
	private int mTouchSlop;
	boolean result = false;
	boolean isOpen = false;

	private EaseMobSharedManager.HowardEMMessage entity;

	public ConversationItemDelLayout(Activity context, EMConversation conversation, String username, Callback cb) {
		super(context);
		mData = conversation;
		entity = new EaseMobSharedManager.HowardEMMessage(mData.getLastMessage());
		mCb = cb;
		mUsername = username;

		init(context);
	}

	/** 初始化操作的方法 */
	private void init(Activity context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.msg_item, this, true);
		delete = (TextView) findViewById(R.id.delete);
		topLayout = (LinearLayout) findViewById(R.id.content);

		ImageView header = (ImageView) this.findViewById(R.id.header);
		TextView name = (TextView) this.findViewById(R.id.nickname);
		TextView date = (TextView) this.findViewById(R.id.date);
		TextView msg = (TextView) this.findViewById(R.id.msg);
		TextView marker = (TextView) this.findViewById(R.id.marker);

		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
		// 给item中的上面的组件添加触摸事件
		topLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handlerTouch(v, event);
			}
		});
		// 给item中的上面的组件添加点击事件
		topLayout.setOnClickListener(this);
		// 给删除的按钮添加点击事件
		delete.setOnClickListener(this);

		String username = entity.getEMMessage().getUserName();
		String to = entity.getEMMessage().getTo();
		if ("admin".equals(username)) {
			String nickname = "";
			if ("218979106832777648".equals(to)) {
				nickname = "鉴定宝";
				PushEntity push = EaseMobSharedManager.convertSystemPushMessage(entity.getEMMessage());
				if (push != null) {
					msg.setText(push.getTitle());
				} else {
					msg.setText("您有新消息啦");
				}
			} else {
				nickname = "鉴定宝客服";
				msg.setText(EaseMobSharedManager.convertMsgBody(entity.getEMMessage().getBody().toString()));
			}
			entity.setTargetNickname(nickname, SharedPreUtil.getUserName(context));
			name.setText(nickname);
			ImageLoader.display(header, R.mipmap.ic_launcher, true);
		} else {
			name.setText(formatString(EaseMobSharedManager.getTargetNickname(mData.getUserName()), "用户"));
			ImageLoader.display(header, EaseMobSharedManager.getTargetPicUrl(mData.getUserName()), true);
			msg.setText(EaseMobSharedManager.convertMsgBody(entity.getEMMessage().getBody().toString()));
		}
		date.setText(new SimpleDateFormat("MM-dd").format(new Date(entity.getEMMessage().getMsgTime())));

		EMChatManager manager = EMClient.getInstance().chatManager();
		if ("admin".equals(username) && "218979106832777648".equals(to)) {
			username = "218979106832777648";
		}

		EMConversation con = manager.getConversation(username);
		int count = con == null ? 0 : con.getUnreadMsgCount();
		if (count > 0) {
			marker.setVisibility(VISIBLE);
			marker.setText(String.valueOf(count));
		} else {
			marker.setVisibility(INVISIBLE);
		}
	}

	private String formatString(String name, String defaultVal) {
		return !StringUtil.isNullOrEmpty(name) ? name : defaultVal;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content:
			if ("admin".equals(entity.getEMMessage().getUserName()) &&
				"218979106832777648".equals(entity.getEMMessage().getTo())) {
				Intent intent = new Intent(context, SystemMsgActivity.class);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("howard_jdb_key_normal", entity.getEMMessage());
				context.startActivity(intent);
			}
			break;
		case R.id.delete:
			mCb.onDel(mData);
			break;
		}
	}

	protected boolean handlerTouch(View v, MotionEvent event) {
		int bottomWidth = delete.getWidth();
		switch (event.getAction()) {// 根据动作来执行代码
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();// 获取按下是的坐标
			break;
		case MotionEvent.ACTION_MOVE:
			final int dx = (int) (event.getRawX() - downX);
			if (Math.abs(dx) >= mTouchSlop) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}

			if (isOpen) {// 如果删除键打开
				if (dx > 0 && dx < bottomWidth) {
					v.setTranslationX(dx - bottomWidth);
					result = true;
				}
			} else {
				if (dx < 0 && Math.abs(dx) < bottomWidth) {
					v.setTranslationX(dx);
					result = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:// 当手指抬起的时候执行
			getParent().requestDisallowInterceptTouchEvent(false);
			float ddx = v.getTranslationX();
			if (ddx <= 0 && ddx > -(bottomWidth / 2)) {// 向左滑动不足一半时弹回去
				ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", ddx, 0).setDuration(100);
				animator.start();
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						isOpen = false;
						result = false;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						isOpen = false;
						result = false;
					}
				});
			}
			if (ddx <= -(bottomWidth / 2) && ddx > -bottomWidth) {// 向左滑动超过一半时，自动展开删除按钮
				ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", ddx, -bottomWidth).setDuration(100);
				animator.start();
				result = true;
				isOpen = true;
			}
			break;
		}
		return result;
	}
}
