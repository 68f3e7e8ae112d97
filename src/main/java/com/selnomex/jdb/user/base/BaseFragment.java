/*
 * Base fragment matching the activity base: the same reused progress dialog and toast, cached
 * screen size, dp/px rounding and status bar height lookup, but working on mContentView, which a
 * subclass must assign before the first onStart. At that point the host activity's window gets the
 * translucent status bar flag and the layout's title filler grows by the status bar height.
 * onBackPressed is a hook for subclasses, reached here through the title's left button.
 */
package com.selnomex.jdb.user.base;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnomex.jdb.user.R;

/**
 * 所有fragment的父类
 */

public abstract class BaseFragment extends Fragment {
    //加载动画
    private ProgressDialog mProgressDia;
    //提示
    private Toast mToast;


    /**
     * 布局
     */
    protected LayoutInflater mInflater;
    protected View mContentView;

    /**
     * 屏幕尺寸参数
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    /**
     * 状态栏
     */
    private boolean isInitImmersionStatusBar = false;
    protected boolean isImmersionMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the host activity as context, so the inflater is ready for subclasses when they
        // build their view.
        mInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set even when mContentView was still null and nothing happened, so a view
        // assigned after the first onStart never gets the status bar adjustment.
        if(!isInitImmersionStatusBar){
            setImmersionStatusBar();
            isInitImmersionStatusBar = true;
        }
    }

    protected void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    protected void showProgressDialog(String msg) {
        if (mProgressDia == null) {
            // getContext() is the host, so the fragment must be attached when the dialog is first
            // shown.
            mProgressDia = new ProgressDialog(getContext());
            mProgressDia.setTitle("鉴定宝");
            mProgressDia.setCanceledOnTouchOutside(false);// 点击外部不消失
        }
        mProgressDia.setMessage(msg);
        mProgressDia.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDia != null) {
            mProgressDia.dismiss();
        }
    }

    /**
     * 消息提示
     */
    public void toastMsg(String msg) {
        if(mToast == null){
            mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        }else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    /**
     * 屏幕尺寸信息
     */
    protected int getScreenWidth(){
        // Zero means unread, and one read fills both width and height.
        if(mScreenWidth == 0){
            setUpScreenDimension();
        }
        return mScreenWidth;
    }

    protected int getScreenHeight(){
        if(mScreenHeight == 0){
            setUpScreenDimension();
        }
        return mScreenHeight;
    }

    protected int dp2Px(float value){
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 + 0.5 = 11.0, so 11.
        return (int) (value * scale + 0.5f);
    }

    protected float px2Dp(int value){
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (value / scale + 0.5f);
    }

    /**
     * 标题栏，布局中没有对应控件则不设置
     */
    protected void setTitle(String titleName) {
        // Does nothing until mContentView is set; the left button calls this fragment's
        // onBackPressed, not the activity's.
        if(mContentView != null){
            TextView title = (TextView) mContentView.findViewById(R.id.title_center_tv);
            if(title != null){
                title.setText(titleName);
            }
            View left = mContentView.findViewById(R.id.title_left_btn);
            if (left != null) {
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    private void setImmersionStatusBar(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mContentView != null){
            // The flag goes on the host activity's window, so it affects the whole activity, not
            // only this fragment's view.
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            /** 设置标题栏对应的高度 */
            View filler = mContentView.findViewById(R.id.title_filler);
            if (filler != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) filler.getLayoutParams();
                // A failed reflective lookup falls back to the system's status_bar_height dimen.
                layoutParams.height += getStatusHeight();
                filler.setLayoutParams(layoutParams);
            }
            isImmersionMode = true;
        }
    }

    protected int getStatusHeight() {
        int statusBarHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            String heightStr = clazz.getField("status_bar_height").get(object).toString();
            int height = Integer.parseInt(heightStr);
            statusBarHeight = getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // A missing dimen id yields 0, leaving the filler at its layout height.
            statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        return statusBarHeight;
    }

    /**
     * 返回上一页
     */
    public boolean onBackPressed(){
        // The default handles nothing and reports false; subclasses override it to react and
        // return true.
        return false;
    }

    /**
     * 私有方法
     *       屏幕尺寸
     */
    private void setUpScreenDimension(){
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
    }


}
