/*
 * Shows a full-screen, white, centred placeholder that switches between four states: loading, no
 * data, no network and not logged in. Each style setter fills the shared image or spinner, the
 * text and the login button, records the state in mMode and makes the view visible. Taps on the
 * whole view, and on the login button, go to onClick, which uses mMode to pick the action: run the
 * caller's CallBack, or open the system network settings.
 */
package com.selnomex.jdb.user.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnomex.jdb.user.Constant;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.util.DimenUtil;

/**
 * 过渡 view
 */
public class TransitView extends LinearLayout implements View.OnClickListener{

    /**
     * Child views, added in this order: spinner, image, message text, login button.
     */
    private ProgressBar mProgress;
    private ImageView mImageView;
    private TextView mTextView;
    private TextView mCallBackBtn;   //登录按钮，点击登录鉴定宝

    /**
     * State codes; the current one is held in mMode and decides what onClick does.
     */
    public static final int MODE_NO_DATA = 0;
    public static final int MODE_NO_NET = 1;
    public static final int MODE_UN_LOGIN = 2;
    public static final int MODE_LOADING = 3;

    /**
     * Starts as loading; init calls setLoadingStyle before the view is ever shown.
     */
    private int mMode = MODE_LOADING;

    /**
     * Shared by every state. The no-data, no-network and not-logged-in setters each overwrite it,
     * so passing null clears an earlier callback; setLoadingStyle leaves it as it is.
     */
    private CallBack mCallBack;
    /**
     * Used to start the network settings screen; if both are set, the activity takes priority over
     * mStarterFrag.
     */
    private Activity mStarterAct;
    /**
     * Lets onClick tell a tap on the login button apart from a tap on the whole view, since both
     * reach the same listener.
     */
    private final int LOGIN_ID = 1000;   // 登录按钮点击id
    private Fragment mStarterFrag;

    public TransitView(Context context) {
        super(context);
        init(context);
    }

    public TransitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TransitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds the children in code, not from XML, so all three constructors end up with the same
     * layout and the same loading state.
     */
    private void init(Context context){
        mProgress= new ProgressBar(context, null, android.R.attr.progressBarStyle);
        mImageView = new ImageView(context);
        mTextView = new TextView(context);

        mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        int dp20 = DimenUtil.dip2Px(context, 20);
        int dp8 = DimenUtil.dip2Px(context, 8);
        mCallBackBtn = new TextView(context);
        mCallBackBtn.setBackgroundResource(R.drawable.corner_blue_border_transiparent);
        mCallBackBtn.setTextColor(getResources().getColorStateList(R.color.font_blue_white));   //字体颜色
        mCallBackBtn.setText("登录鉴定宝");
        mCallBackBtn.setPadding(dp20, dp8, dp20, dp8);
        mCallBackBtn.setId(LOGIN_ID);
        mCallBackBtn.setOnClickListener(this);

        mTextView.setTextColor(getResources().getColor(R.color.font_normal));

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);
        this.setBackgroundColor(Color.parseColor("#FFFFFF"));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.addView(mProgress, params);
        this.addView(mImageView, params);
        // 文字与按钮用另一份参数，边距不落到进度条和图片上
        params = new LinearLayout.LayoutParams(params);
        params.topMargin = DimenUtil.dip2Px(context, 12);
        // 设置 txt 左右两边的 margin
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_bit_big_size);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_bit_big_size);
        this.addView(mTextView, params);
        this.addView(mCallBackBtn, params);

        // Only setUnLoginStyle shows the button again; every other state hides it.
        mCallBackBtn.setVisibility(GONE);

        setLoadingStyle();
    }


    public void setActivityContext(Activity act){
        mStarterAct = act;
    }

    public void setActivityContext(Fragment frag){
        mStarterFrag = frag;
    }

    /**
     * 回调接口，当界面需要更新时用
     */
    public void setCallBack(CallBack call){
        mCallBack = call;
    }

    /**
     * When isGif is true, resID is ignored and the indeterminate spinner is shown instead, as in
     * setLoadingStyle's call setImageRes(0, true).
     */
    public void setImageRes(int resID, boolean isGif){
        if(isGif) {
            mImageView.setVisibility(GONE);
            mProgress.setVisibility(VISIBLE);
        } else {
            mImageView.setVisibility(VISIBLE);
            mProgress.setVisibility(GONE);
            mImageView.setImageResource(resID);
        }

        // Any image change also reveals the view if a caller had hidden it.
        setVisible();
    }

    public void setText(String txt){
        mTextView.setText(txt);
        setVisible();
    }

    /**
     * Hides both the image and the spinner but leaves the view's own visibility and the text
     * unchanged.
     */
    public void hideImg(){
        mImageView.setVisibility(GONE);
        mProgress.setVisibility(GONE);
    }

    /**
     * 设置可见（原来隐藏，可见属性不能随着改成可见）
     */
    private void setVisible(){
        // Only touches visibility when it differs, so an already visible view is left alone.
        if(getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 统一设置模式样式
     */
    public void setTargetStyle(int mode, CallBack call) {
        // The callback only reaches no-data and not-logged-in. No-network goes through
        // setNoNetStyle(), which clears mCallBack, so a tap then opens settings. Any unknown code,
        // for example 7, falls back to loading.
        switch (mode) {
            case MODE_NO_DATA:
                setNoDataStyle(call);
                break;
            case MODE_NO_NET:
                setNoNetStyle();
                break;
            case MODE_UN_LOGIN:
                setUnLoginStyle(call);
                break;
            case MODE_LOADING:
                setLoadingStyle();
                break;
            default:
                setLoadingStyle();
        }
    }



    /**
     * 设为加载中模式
     */
    public void setLoadingStyle(){
        mCallBackBtn.setVisibility(GONE);
        setImageRes(0, true);
        setText("正在加载中...");
        mMode = MODE_LOADING;
        // Makes the whole view clickable; onClick then checks mMode, and in loading it does
        // nothing.
        setOnClickListener(this);
    }


    /**
     * 设为没有数据状态
     */
    public void setNoDataStyle(CallBack call){
        mCallBackBtn.setVisibility(GONE);
        // The callback given here runs when the user taps to reload.
        mCallBack = call;
        setImageRes(R.drawable.p022, false);
        setText("暂无数据\n点击重新加载吧...");
        mMode = MODE_NO_DATA;
        setOnClickListener(this);
    }


    /**
     * 设为没网络的打开模式
     */
    public void setNoNetStyle(){
        // Passing null means a tap opens the system network settings instead of running a
        // callback.
        setNoNetStyle(null);
    }


    public void setNoNetStyle(CallBack call){
        mCallBack = call;
        mCallBackBtn.setVisibility(GONE);
        setImageRes(R.drawable.wifi, false);
        setText("网络不给力\n请检查您的网络设置，点击重新加载");
        mMode = MODE_NO_NET;
        setOnClickListener(this);
    }

    /**
     * 未登录状态
     */
    public void setUnLoginStyle(CallBack call) {
        // Hides the image and the spinner directly instead of using setImageRes, so this state
        // shows only the text and the login button.
        mCallBackBtn.setVisibility(VISIBLE);   // 显示登录按钮
        mCallBack = call;
        mImageView.setVisibility(GONE);
        mProgress.setVisibility(GONE);
        setText("您还没登录鉴定宝，请先登录~");
        mMode = MODE_UN_LOGIN;
        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The action depends on the current state, not on which child was tapped. The only
        // exception is the not-logged-in state, which also checks the view's id.
        switch (mMode) {
            case MODE_NO_DATA:
                if (mCallBack != null) {
                    mCallBack.onClick();
                }
                return;
            case MODE_NO_NET:
                if (mCallBack != null) {
                    mCallBack.onClick();
                } else {
                    // 没有回调时打开系统网络设置
                    Intent intent;
                    // API levels above GINGERBREAD_MR1 (10) use the settings action. Older ones
                    // address the settings app's wireless screen directly by its component name.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName("com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    // If neither an activity nor a fragment was set, the click does nothing. The
                    // result comes back under request code RESULT_CODE_NET_SET.
                    if(mStarterAct!=null) {
                        mStarterAct.startActivityForResult(intent, Constant.RESULT_CODE_NET_SET);
                    }else if(mStarterFrag!=null){
                        mStarterFrag.startActivityForResult(intent, Constant.RESULT_CODE_NET_SET);
                    }


                }
                return;
            case MODE_UN_LOGIN:
                // Taps on the background also arrive here with this view's own id, so only a tap
                // on the button runs the login callback.
                if(v.getId() == LOGIN_ID && null != mCallBack){
                    mCallBack.onClick();   //登录
                }
            case MODE_LOADING:
                return;
            default:
                return;
        }

    }


    /**
     * Has one action with no arguments. In the no-data and no-network states it means reload, and
     * in the not-logged-in state it means log in.
     */
    public interface CallBack {
        void onClick();
    }
}
