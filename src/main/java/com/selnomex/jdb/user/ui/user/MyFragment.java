/*
 * Profile tab that switches between a logged-in card and a login prompt and routes taps to orders,
 * profile, agreement, feedback, settings and a phone call. onCreateView inflates the layout,
 * extends the title area under a translucent status bar and registers this fragment as the click
 * listener. onStart re-reads the login state and user from SharedPreUtil on every start, so the
 * card reflects logins made in other screens. The call action goes through showDialog, which
 * reuses one lazily created CustomDialog and runs the supplied Action only on the confirm button.
 */
package com.selnomex.jdb.user.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseFragment;
import com.selnomex.jdb.user.bean.UserEntity;
import com.selnomex.jdb.user.ui.WebViewActivity;
import com.selnomex.jdb.user.util.AppUtil;
import com.selnomex.jdb.user.util.ImageLoader;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.util.StringUtil;
import com.selnomex.jdb.user.widget.CustomDialog;

import java.util.Timer;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Two mutually exclusive panels; onStart makes exactly one of them visible.
     */
    private View mUnloginedContent, mLoginedContent;
    private TextView mNameView, mCodeView, mCacheSizeText;
    private boolean isOpenNotify = true;

    private CheckBox mNotify;
    private boolean isCheckingUpdate = false;
    /**
     * Created on the first showDialog call and reused afterwards; each call overwrites its title,
     * message and button handlers.
     */
    private CustomDialog mDialogBuilder;
    private UserEntity mCurrentUser;
    private Timer mCheckTimer = null;

    public MyFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.user_my, container, false);

        // Must run after inflation because it looks up title_content inside mContentView.
        setImmersionStatusBar();

        mLoginedContent = mContentView.findViewById(R.id.user_logined_content);
        mUnloginedContent = mContentView.findViewById(R.id.unlogin_notice);

        mContentView.findViewById(R.id.order).setOnClickListener(this);
        mContentView.findViewById(R.id.suggest).setOnClickListener(this);
        mContentView.findViewById(R.id.protocol).setOnClickListener(this);
        mContentView.findViewById(R.id.call).setOnClickListener(this);
        mContentView.findViewById(R.id.setting).setOnClickListener(this);
        mContentView.findViewById(R.id.info_content).setOnClickListener(this);

        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (SharedPreUtil.getLoginState(getActivity())) {
            mLoginedContent.setVisibility(View.VISIBLE);
            mUnloginedContent.setVisibility(View.GONE);

            // The avatar, nickname and a phone number with its middle hidden by StringUtil are
            // filled from the stored user each time rather than kept in fields.
            UserEntity user = SharedPreUtil.getUser(getActivity());
            ImageLoader.display((ImageView) mContentView.findViewById(R.id.header), user.getPicUrl(), true);
            ((TextView) mContentView.findViewById(R.id.name)).setText(user.getNickName());
            ((TextView) mContentView.findViewById(R.id.tel)).setText(StringUtil.getHiddenCenterPhoneNuber(user.getUserName()));

        } else {
            mLoginedContent.setVisibility(View.GONE);
            mUnloginedContent.setVisibility(View.VISIBLE);
        }
    }

    private void setImmersionStatusBar() {
        // Translucent bars exist from KitKat on; on older versions the layout is left untouched.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Window window = getActivity().getWindow();

            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //透明导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            View titleContent = mContentView.findViewById(R.id.title_content);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleContent.getLayoutParams();

            titleContent.setLayoutParams(lp);
            // Pushes the title content down by getStatusHeight so it is not drawn under the
            // now-transparent status bar; the existing top padding is kept and added to.
            titleContent.setPadding(
                    titleContent.getPaddingLeft(),
                    titleContent.getPaddingTop() + getStatusHeight(),
                    titleContent.getPaddingRight(),
                    titleContent.getPaddingBottom()
            );
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order: {
                // AppUtil.checkLoginState decides whether the order list opens; unlike
                // info_content, there is no explicit redirect to LoginActivity here.
                if (AppUtil.checkLoginState(getActivity())) {
                    startActivity(new Intent(getActivity(), OrderListActivity.class));
                }
                break;
            }
            case R.id.info_content: {
                // Logged-in users open their profile; others are sent to LoginActivity.
                if (SharedPreUtil.getLoginState(getActivity())) {
                    startActivity(new Intent(getActivity(), InfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            }
            case R.id.protocol: {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The local asset page URL and the page title are passed under these two extra
                // keys.
                intent.putExtra("howard_jdb_key_normal0", "file:///android_asset/protocol.html");
                intent.putExtra("howard_jdb_key_normal1", "用户协议");
                startActivity(intent);
                break;
            }
            case R.id.suggest: {
                startActivity(new Intent(getActivity(), SuggestActivity.class));
                break;
            }
            case R.id.call: {
                // Dials only after the user confirms; ACTION_CALL places the call directly instead
                // of opening the dialer, which Android allows only with the CALL_PHONE permission.
                showDialog("确定要拨打客服电话吗?", () -> {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:10000000000"));
                    startActivity(intent);
                });
                break;
            }
            case R.id.setting: {
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            }
        }
    }

    /**
     * Single-action form: nothing extra runs when the cancel button is pressed.
     */
    private void showDialog(String content, Action action) {
        showDialog(content, null, action);
    }

    /**
     * The positive button is labelled cancel and runs the optional leftAction; the negative button
     * is labelled confirm and runs rightAction, which is called without a null check and so must
     * be non-null. Both hide the dialog before running their action.
     */
    private void showDialog(String content, Action leftAction, final Action rightAction) {
        if (mDialogBuilder == null) {
            mDialogBuilder = new CustomDialog(getContext());
        }

        mDialogBuilder.setTitle("温馨提示");
        mDialogBuilder.setMessage(content);
        mDialogBuilder.setPositiveButton("取消", (View view) -> {
            mDialogBuilder.hide();
            if (leftAction != null) {
                leftAction.doAction();
            }
        });
        mDialogBuilder.setNegativeButton("确定", (View view) -> {
            mDialogBuilder.hide();
            rightAction.doAction();
        });
        mDialogBuilder.show();
    }

    /**
     * Callback run after a dialog button is pressed.
     */
    interface Action {
        void doAction();
    }
}
