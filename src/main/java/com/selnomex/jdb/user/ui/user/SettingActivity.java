/*
 * Settings screen that shows cache size and app version, toggles the push-notification preference,
 * checks for updates, opens the password screen and logs out. Notification and login state come
 * from SharedPreUtil, and the modify and logout rows are hidden when not logged in. A single
 * CustomDialog is created lazily and reused for both confirmations. onDestroy cancels the update
 * timer and dismisses that dialog.
 */
package com.selnomex.jdb.user.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.util.AppUtil;
import com.selnomex.jdb.user.util.DataCleanManager;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.util.UpdateHelper;
import com.selnomex.jdb.user.widget.CustomDialog;
import com.hyphenate.chat.EMClient;

import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView mCacheText;
	private CheckBox mNotify;
	/**
	 * Mirrors the saved notification preference; mNotify has to be kept in step with it by hand.
	 */
	private boolean isOpenNotify = true;
	private CustomDialog mDialogBuilder;
	/**
	 * Blocks repeated update checks for 2 seconds after one starts; mCheckTimer clears it on the
	 * timer's thread.
	 */
	private boolean isCheckingUpdate = false;
	private Timer mCheckTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_setting);
		setTitle("设置");
		mCacheText = (TextView) findViewById(R.id.cache_text);
		mNotify = (CheckBox) findViewById(R.id.notify);
		isOpenNotify = SharedPreUtil.getNotifyState(this);
		mNotify.setChecked(isOpenNotify);
		findViewById(R.id.cache).setOnClickListener(this);
		findViewById(R.id.modify).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.update).setOnClickListener(this);
		mNotify.setOnClickListener(this);

		((TextView) findViewById(R.id.version)).setText(AppUtil.getSoftwareVersionName());
		if (!SharedPreUtil.getLoginState(this)) {
			findViewById(R.id.modify_line).setVisibility(View.GONE);
			findViewById(R.id.modify).setVisibility(View.GONE);
			findViewById(R.id.logout_line).setVisibility(View.GONE);
			findViewById(R.id.logout).setVisibility(View.GONE);
		}
		setUpdateState();
	}

	/**
	 * Shows the has_update badge only when the stored version tag parses to an integer above the
	 * installed version code. For example, stored 12 against installed 10 shows it. A non-numeric
	 * value returns early and leaves the badge as the layout set it.
	 */
	private void setUpdateState() {
		int newestVersion = 0;
		try {
			 newestVersion = Integer.parseInt(SharedPreUtil.getValue(this, "version_force_version_tag"));
		} catch (NumberFormatException e) {
			return;
		}

		int curVersion = AppUtil.getSoftwareVersionCode();
		if (newestVersion > curVersion) {
			findViewById(R.id.has_update).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Measured in onStart, so the size is current each time the screen becomes visible.
		mCacheText.setText(DataCleanManager.getCacheSizeStr());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cache:
			DataCleanManager.cleanCache();
			toastMsg("清理完成");
			mCacheText.setText("0KB");
			break;
		case R.id.notify:
			// Turning notifications off needs confirmation: the click has already unchecked the
			// box, so it is re-checked until the user confirms, and the confirm action then flips,
			// unchecks and saves. Turning them on applies at once, since the click already checked
			// the box.
			if (isOpenNotify) {
				mNotify.setChecked(isOpenNotify);
				showDialog("关闭推送后将不能及时接收系统消息\n建议开启，是否关闭？", () -> {
					isOpenNotify = !isOpenNotify;
					mNotify.setChecked(isOpenNotify);
					SharedPreUtil.saveNotifyState(this, isOpenNotify);
				});
			} else {
				isOpenNotify = !isOpenNotify;
				SharedPreUtil.saveNotifyState(this, isOpenNotify);
			}
			break;
		case R.id.modify:
			startActivity(new Intent(this, ModifyActivity.class));
			break;
		case R.id.update:
			// One Timer is created and reused for every check, and onDestroy cancels it.
			if (mCheckTimer == null) {
				mCheckTimer = new Timer();
			}
			if (!isCheckingUpdate) {
				UpdateHelper.tryToUpdate(this, true);
				toastMsg("检查更新中...");
				isCheckingUpdate = true;
				mCheckTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						isCheckingUpdate = false;
					}
				}, 2000);

			}
			break;
		case R.id.logout:
			// Clears the saved user, logs out of the chat client, and reopens MainActivity with
			// CLEAR_TOP so the activities above it are removed.
			showDialog("确定要退出登录吗?", () -> {
				SharedPreUtil.clearUser(this);
				EMClient.getInstance().logout(true);

				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			});
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mCheckTimer != null) {
			mCheckTimer.cancel();
		}
		if (mDialogBuilder != null) {
			mDialogBuilder.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * One-action form: the cancel button only hides the dialog.
	 */
	private void showDialog(String message, Action action) {
		showDialog(message, null, action);
	}

	private void showDialog(String message, Action leftAction, Action rightAction) {
		if (mDialogBuilder == null) {
			mDialogBuilder = new CustomDialog(this);
		}
		mDialogBuilder.setTitle("温馨提示");
		mDialogBuilder.setMessage(message);

		// The button labelled cancel runs leftAction and the one labelled confirm runs
		// rightAction, which must be non-null. hide() rather than dismiss() keeps the dialog for
		// reuse.
		mDialogBuilder.setPositiveButton("取消", v -> {
			mDialogBuilder.hide();
			if (leftAction != null) {
				leftAction.doAction();
			}
		});
		mDialogBuilder.setNegativeButton("确定", v -> {
			mDialogBuilder.hide();
			rightAction.doAction();
		});
		mDialogBuilder.show();
	}

	/**
	 * Callback that a dialog button runs after hiding the dialog.
	 */
	interface Action {
		void doAction();
	}
}
