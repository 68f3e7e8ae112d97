/*
 * Main screen that hosts four tab fragments in one container. They are created once with the
 * activity and switched by hiding the current one and showing or adding the chosen one, so each
 * keeps its state. Each index into mTabIds matches the same index into mFragments. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, refreshes the message tab when a
 * new message arrives.
 */
package com.selnomex.jdb.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selnomex.jdb.user.Constant;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.easemob.EaseMobManager;
import com.selnomex.jdb.user.easemob.MessageObserver;
import com.selnomex.jdb.user.ui.msg.MsgFragment;
import com.selnomex.jdb.user.ui.organization.ListFragment;
import com.selnomex.jdb.user.ui.user.LoginActivity;
import com.selnomex.jdb.user.ui.user.MyFragment;
import com.selnomex.jdb.user.util.UpdateHelper;

/**
 * 主界面：首页、机构、消息、我的四个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private final int[] mTabIds = {R.id.tab_home, R.id.tab_org, R.id.tab_msg, R.id.tab_my};
    private final Fragment[] mFragments = {new HomeFragment(), new ListFragment(), new MsgFragment(), new MyFragment()};
    /**
     * -1 means no tab has been shown yet, so the first showTab hides nothing.
     */
    private int mCurrent = -1;

    /**
     * 新消息到达时刷新消息列表
     */
    private final BroadcastReceiver mNewMessageReceiver = new BroadcastReceiver() {
        // The cast relies on index 2 of mFragments being the message tab.
        @Override
        public void onReceive(Context context, Intent intent) {
            ((MsgFragment) mFragments[2]).refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // A right swipe on the banners must not close the main screen.
        setIsTouchToBack(false);
        for (int id : mTabIds) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(0);
        registerReceiver(mNewMessageReceiver, new IntentFilter(Constant.RECEIVER_TAG_NEW_MESSAGE));

        EaseMobManager.tryToLogin(this);
        UpdateHelper.tryToUpdate(this);
        LoginActivity.destroyActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set while the screen is visible; onStop clears it again.
        MessageObserver.getObserver(this).setIsInChatView(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Messages arriving while the main screen is not shown build a notification.
        MessageObserver.getObserver(this).setIsInChatView(false);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate before the activity is torn down.
        unregisterReceiver(mNewMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabIds.length; i++) {
            if (mTabIds[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Tapping the tab that is already shown does nothing.
        if (index == mCurrent) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrent >= 0) {
            ft.hide(mFragments[mCurrent]);
        }
        // A fragment is added only on its first showing; after that it is shown again, so its
        // views are not rebuilt.
        if (mFragments[index].isAdded()) {
            ft.show(mFragments[index]);
        } else {
            ft.add(R.id.main_content, mFragments[index]);
        }
        ft.commit();
        for (int i = 0; i < mTabIds.length; i++) {
            // Exactly one tab view, the chosen one, ends up marked selected.
            findViewById(mTabIds[i]).setSelected(i == index);
        }
        mCurrent = index;
    }

    public void setTransitionAnim(int enterAnim, int exitAnim) {
        // Takes effect only when it is called right after startActivity or finish, as the platform
        // requires.
        overridePendingTransition(enterAnim, exitAnim);
    }
}
