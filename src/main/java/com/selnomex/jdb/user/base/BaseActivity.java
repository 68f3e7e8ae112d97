/*
 * Base screen that activities here can extend, bundling shared UI helpers. onStart makes the
 * status bar translucent once and grows the layout's title filler by the status bar height. A
 * right fling caught in dispatchTouchEvent and the title's left button both lead to onBackPressed,
 * which finishes with a slide animation. One progress dialog and one toast are created on first
 * use and then reused, screen size is read lazily and cached, and turnToActivity packs arguments
 * into intent extras under a fixed key.
 */
package com.selnomex.jdb.user.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnomex.jdb.user.R;

import java.io.Serializable;

/**
 * 所有activity的父类
 */

public class BaseActivity extends AppCompatActivity {
    /**
     * 屏幕尺寸参数
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * 加载动画
     */
    private ProgressDialog mProgressDia;
    /**
     * 提示
     */
    private Toast mToast;
    /**
     * 字体类型
     */
    private Typeface mFontface = null;
    /**
     * 手势
     */
    private boolean isTouchToBack = true;
    /**
     * Fed by dispatchTouchEvent; only onFling acts, and every callback returns false so no event
     * is consumed here.
     */
    private GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        private final int SWIPE_MIN_DISTANCE = 120;
        private final int SWIPE_MAX_OFF_PATH = 250;
        private final int SWIPE_THRESHOLD_VELOICTY = 400;

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        // A fling counts as a back swipe when the finger drifts at most 250 px vertically, moves
        // more than 120 px to the right and exceeds 400 px/s horizontally. Example: a fling from
        // (100,500) to (300,560) at 900 px/s gives dx 200 and dy 60, so the screen goes back; a
        // leftward fling of the same size gives dx -200 and does nothing.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 右滑
            if (Math.abs(e1.getY() - e2.getY()) <= SWIPE_MAX_OFF_PATH
                    && (e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOICTY) {
                onBackPressed();
            }
            return false;
        }
    });
    /**
     * 状态栏
     */
    private boolean isInitImmersionStatusBar = false;
    /**
     * Subclasses clear this before onStart to skip the status bar setup; isImmersionMode then
     * reports whether the translucent flag was applied.
     */
    protected boolean isNeedInitImmersionStatusBar = true;
    protected boolean isImmersionMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart rather than onCreate so the subclass has already set its layout and
        // title_filler can be found; the private flag keeps a restart from adding the status bar
        // height to the filler a second time.
        if (isNeedInitImmersionStatusBar && !isInitImmersionStatusBar) {
            setImmersionStatusBar();
            isInitImmersionStatusBar = true;
        }
    }

    /**
     * With one argument Java picks this fixed-arity overload over the varargs one, so the value
     * goes under the bare key; a String is stored as a string extra, another Serializable as a
     * serializable extra, and anything else, null included, is dropped while the activity still
     * starts.
     */
    protected void turnToActivity(Class<?> cls, Object param) {
        Intent intent = new Intent(this, cls);
        if (param instanceof String) {
            intent.putExtra("howard_jdb_key_normal", (String) param);
        } else if (param instanceof Serializable) {
            intent.putExtra("howard_jdb_key_normal", (Serializable) param);
        }
        startActivity(intent);
    }

    /**
     * Keys are numbered from 1 and the counter only advances when a value is stored, so skipped
     * values leave no gaps: ("a", 5, new Object()) gives key1 = "a", key2 = 5 and drops the last.
     */
    protected void turnToActivity(Class<?> cls, Object... params) {
        Intent intent = new Intent(this, cls);
        int i = 1;
        for (Object o : params) {
            if (o instanceof String) {
                intent.putExtra("howard_jdb_key_normal" + (i++), (String) o);
            } else if (o instanceof Serializable) {
                intent.putExtra("howard_jdb_key_normal" + (i++), (Serializable) o);
            }
        }
        startActivity(intent);
    }

    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    /**
     * The dialog is built once with a fixed title and no outside-touch dismissal; later calls only
     * swap the message and show it again.
     */
    protected void showProgressDialog(String msg) {
        if (mProgressDia == null) {
            mProgressDia = new ProgressDialog(this);
            mProgressDia.setTitle("鉴定宝");
            mProgressDia.setCanceledOnTouchOutside(false);// 点击外部不消失
        }
        mProgressDia.setMessage(msg);
        mProgressDia.show();
    }

    public void dismissProgressDialog() {
        // Does nothing before the first showProgressDialog call.
        if (mProgressDia != null) {
            mProgressDia.dismiss();
        }
    }

    /**
     * 消息提示
     */
    public void toastMsg(String msg) {
        // Reusing one Toast means a new message replaces the visible text instead of queueing
        // behind the previous one.
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    /**
     * 屏幕尺寸信息
     */
    protected int getScreenWidth() {
        // Zero marks an unread value, so the first call of either getter fills both width and
        // height from the display metrics.
        if (mScreenWidth == 0) {
            setUpScreenDimension();
        }
        return mScreenWidth;
    }

    protected int getScreenHeight() {
        if (mScreenHeight == 0) {
            setUpScreenDimension();
        }
        return mScreenHeight;
    }

    protected int dp2Px(float value) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10.3 dp at density 2.0 gives
        // 20.6 + 0.5 = 21.1, so 21.
        return (int) (value * scale + 0.5f);
    }

    protected float px2Dp(int value) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds the same way and returns a whole number despite the float type: 100 px at density
        // 3.0 gives 33.33 + 0.5, so 33.0.
        return (int) (value / scale + 0.5f);
    }

    /**
     * 返回上一页
     */
    @Override
    public void onBackPressed() {
        // finish comes first so that the following overridePendingTransition applies the
        // left-in/right-out animation to this exit.
        finish();
        /** 动画效果 */
        overridePendingTransition(R.anim.trans_in_left, R.anim.trans_out_right);
    }

    /**
     * 标题栏，布局中没有对应控件则不设置
     */
    protected void setTitle(String titleName) {
        // A String argument selects this overload over the framework's setTitle(CharSequence);
        // both views are optional, so a layout without a title bar is left untouched.
        TextView title = (TextView) findViewById(R.id.title_center_tv);
        if(title != null){
            title.setText(titleName);
        }
        View left = findViewById(R.id.title_left_btn);
        if(left != null){
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    private void setImmersionStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // The translucent flag lets content draw under the status bar, which is why the filler
            // is stretched below; the cast needs the filler's parent to be a LinearLayout.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            /** 设置标题栏对应的高度 */
            View filler = findViewById(R.id.title_filler);
            if (filler != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) filler.getLayoutParams();
                // If the reflective lookup fails, the system's status_bar_height dimen is used.
                layoutParams.height += getStatusHeight();
                filler.setLayoutParams(layoutParams);
            }
            // Set whenever the flag was added, even when the layout has no filler.
            isImmersionMode = true;
        }
    }

    protected int getStatusHeight() {
        int statusBarHeight = -1;
        try {
            // This reads the height through reflection. On any failure the public dimen is read.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            // The field holds a resource id; getDimensionPixelSize turns that id into pixels for
            // the current display.
            Object object = clazz.newInstance();
            String heightStr = clazz.getField("status_bar_height").get(object).toString();
            int height = Integer.parseInt(heightStr);
            statusBarHeight = getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // An id of 0 means the dimen was not found, so the height is 0 and the filler keeps
            // its layout height.
            statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        return statusBarHeight;
    }

    protected void setIsTouchToBack(boolean isCan) {
        isTouchToBack = isCan;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(isTouchToBack){
            // The detector sees every event before normal dispatch and never consumes it, so child
            // views get the same touches as when swipe-back is off.
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 私有方法
     * 屏幕尺寸
     */
    private void setUpScreenDimension() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
    }

}
