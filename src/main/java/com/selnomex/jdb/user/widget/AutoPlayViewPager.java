/*
 * A ViewPager that turns its own pages on a timer and can stop a scrolling parent from taking its
 * horizontal swipes, plus a nested listener that draws a sliding page indicator. A background
 * thread posts a message every 5000 ms to a Handler, and that handler moves to the next page or
 * wraps to page 0. The thread runs while auto mode is on and while it is still the thread held in
 * mTimer, so clearing or replacing mTimer ends it after its current sleep. A touch down pauses
 * posting, and a release or cancel resumes it 500 ms later. PagerListener builds a row of
 * unchecked dots plus an overlay image inside a caller-supplied FrameLayout, then shifts the
 * overlay's drawing matrix as the pager scrolls.
 */
package com.selnomex.jdb.user.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * =================================================
 * 说明：自动轮播ViewPager<br>
 * =================================================
 */

public class AutoPlayViewPager extends ViewPager {

    /**
     * viewpager的动画播放时间间隔(单位：毫秒)
     */
    private static final long ANIM_VIEWPAGER_DELAY = 5000;
    /**
     * 是否自动轮播
     */
    private volatile boolean isAutoDisplay = false;
    /**
     * 动画播放是否处于暂停中
     */
    private volatile boolean isAutoDisplayPause = false;
    /**
     * 当前的计时线程；置空或换成新线程后，旧线程在下次醒来时结束
     */
    private volatile Thread mTimer;
    /**
     * 是否拦截事件
     */
    private boolean isInterceptTouchEvent = false;

    private Context mContext;

    public AutoPlayViewPager(Context context) {
        super(context);
        this.mContext = context;
    }


    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * 自动轮播设置
     *
     * @param mod
     */
    public void setAutoDisplayMod(boolean mod) {
        // Passing false ends the timer loop after its current sleep. A call with true starts a
        // timer thread unless one is running.
        this.isAutoDisplay = mod;
        //设置自动轮播
        if (isAutoDisplay) {
            // startAutoDisplay does nothing while mTimer is set, so repeated calls with true never
            // start a second thread.
            startAutoDisplay();
        } else {
            mTimer = null;
        }
    }


    /**
     * 是否拦截事件
     * 作用：防止横向滑动时，viewpager嵌套外层的引起冲突
     *
     * @param isInterceptTouchEvent
     */
    public void setInterceptTouchEventMod(boolean isInterceptTouchEvent) {
        this.isInterceptTouchEvent = isInterceptTouchEvent;
    }


    /**
     * 开启自动轮播
     */
    private void startAutoDisplay() {
        // A non-null mTimer means a loop may still be running; detach and setAutoDisplayMod(false)
        // clear it so a later call can start a fresh thread.
        if (mTimer != null) {
            return;
        }
        //定义一个handler，每五秒自动播放一次，切换viewpager的页面
        final Handler mHandler = new Handler() {
            // The no-argument Handler binds to the Looper of the thread calling startAutoDisplay,
            // so page changes run there, and that thread must have a Looper (normally the UI
            // thread); this override moves the page before the default dispatch.
            @Override
            public void dispatchMessage(Message msg) {
                //获取viewpager的adapter
                PagerAdapter adapter = getAdapter();
                //当viewpager有数据时(图片数量>2)
                int count = adapter == null ? 0 : adapter.getCount();
                // Only adapters with more than two pages advance; with 0, 1 or 2 pages (or no
                // adapter) the message is consumed with no change.
                if (count > 2) {
                    //获取当前正在显示的页面的索引
                    int cur = getCurrentItem();
                    //判断索引是否>=最后一页的索引，表示滑到最后一个页面，则切换到第0个页面
                    if (cur >= count - 1) {
                        // With count 5, cur 4 wraps to 0 while cur 2 goes to 3; the >= also sends
                        // any out-of-range current index back to 0.
                        setCurrentItem(0, true);
                    } else {
                        //否则切换到下一页
                        setCurrentItem(cur + 1, true);
                    }
                }
                super.dispatchMessage(msg);
            }
        };
        //开启一个子线程，每隔X秒，发送一个消息给handler，用于切换页面
        mTimer = new Thread() {
            @Override
            public void run() {
                // Each thread checks that it is still the one in mTimer, so a thread orphaned by
                // detach or by turning auto mode off exits at its next check even if a new timer
                // has started since; the volatile fields make UI-thread changes visible here.
                while (isAutoDisplay && mTimer == this) {
                    try {
                        // While paused the thread keeps sleeping in 5000 ms steps, so after
                        // resuming the next page change can come up to 5000 ms later.
                        if (!isAutoDisplayPause) {
                            mHandler.obtainMessage().sendToTarget();
                        }
                        // Sleeping after sending means the first page change happens as soon as
                        // the thread starts.
                        Thread.sleep(ANIM_VIEWPAGER_DELAY);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the current sleep short; the loop re-checks its
                        // conditions and carries on.
                        e.printStackTrace();
                    }
                }
            }
        };
        mTimer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新显示时恢复自动轮播
        if (isAutoDisplay) {
            // Detach had cleared mTimer, so the guard in startAutoDisplay lets a new thread start
            // here.
            startAutoDisplay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口时停止计时线程，不再持有本view
        mTimer = null;
        // The old thread still sleeps out its current 5000 ms before it sees the cleared field and
        // exits.
        super.onDetachedFromWindow();
    }

    /**
     * 重写函数，对动画播放和手势冲突的问题进行解决
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //按下时
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //设置事件停止状态
            if (isAutoDisplay) {
                // The pause flag is only raised in auto mode and stops the timer from sending page
                // changes while a finger is down.
                isAutoDisplayPause = true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            //500毫秒后，自动将停止状态更改
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {

                // Runs on the main looper 500 ms after a release or cancel; every up or cancel
                // posts its own runnable.
                @Override
                public void run() {
                    if (isAutoDisplay) {
                        isAutoDisplayPause = false;
                    }
                }
            }, 500);
        }
        // 拦截事件滑动事件
        if (isInterceptTouchEvent) {
            // The detector only observes these events and never changes the return value; its only
            // effect is asking the parent not to intercept.
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 手势监听对象
     */
    private GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        /**
         * 判断上下左右滚动
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float distanceXAbs = Math.abs(distanceX);

            float distanceYAbs = Math.abs(distanceY);

            // Moves of 3 px or less on both axes are ignored; for distanceX -8 and distanceY 2, 8
            // > 2, so the swipe counts as horizontal and the parent is told not to intercept.
            if (distanceXAbs > 3 || distanceYAbs > 3) {

                //判断左右滑动
                if (distanceYAbs < distanceXAbs) {
                    //请求父控件不要拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press also keeps the parent from intercepting for the current gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

    });


    /**
     * 轮播监听
     *
     **/
    public static class PagerListener implements ViewPager.OnPageChangeListener {

        /**
         * 选中的指示器图的x轴与左侧的距离
         */
        private int align;
        /**
         * These are the align values the constructor accepts; any other value gets the same
         * placement as LEFT.
         */
        public static final int LEFT = 0;
        public static final int CENTER = 1;
        public static final int RIGHT = 2;

        /**
         * 指示器之间的偏移量
         */
        private int offset;

        private Context mContext = null;

        /**
         * 容器视图
         */
        private FrameLayout conent = null;

        /**
         * 选中的指示器图片
         */
        private ImageView checkdImgView = null;

        /**
         * 选中的指示器图片资源ID
         */
        private int checkdResId;

        /**
         * 未选中的指示器图片资源ID
         */
        private int unCheckdResId;

        /**
         * 页数
         */
        private int pageCount;

        /**
         * 指示器图片宽度
         */
        private int imageWidth;

        /**
         * 页面的宽度
         */
        private int pagerWidth;


        /**
         * 监听初始化
         *
         * @param context
         * @param conent：       容器
         * @param offset：       偏移量
         * @param checkdResId：  选中的标签图片资源ID
         * @param unCheckdResId：未选中的标签图片资源ID
         * @param pageCount：    总页数
         * @param align：        对齐方式
         * @param pagerWidth：   页面宽度，为0时使用屏幕宽度
         */

        public PagerListener(Context context, FrameLayout conent, int offset, int checkdResId, int unCheckdResId, int pageCount, int align, int pagerWidth) {

            this.mContext = context;

            this.offset = offset;

            this.conent = conent;

            this.checkdResId = checkdResId;

            this.unCheckdResId = unCheckdResId;

            this.pageCount = pageCount;

            this.pagerWidth = pagerWidth;

            // setAlign must run before setUpView because it fills imageWidth and align, which
            // setUpView uses for margins and the overlay width; pagerWidth is assigned first
            // because setAlign reads it.
            setAlign(align);

            setUpView();

        }

        /**
         * 设置指示器图的位置
         *
         * @param align
         */
        private void setAlign(int align) {

            // A pagerWidth of 0 means the default display's width is used.
            int screenWidth = pagerWidth == 0 ? getViewWidthInPix(mContext) : pagerWidth;

            // The checked drawable is decoded only to read its pixel width, which sets the size of
            // every indicator slot.
            Bitmap bmp_indicate_checked = BitmapFactory.decodeResource(mContext.getResources(), checkdResId);
            imageWidth = bmp_indicate_checked.getWidth();

            // Each slot takes imageWidth plus offset on both sides; with width 10, offset 5 and 5
            // pages the whole row is 100 px.
            int unChkWidth = (offset * 2 + imageWidth) * pageCount;

            switch (align) {

                case LEFT:

                    this.align = offset;

                    break;

                case CENTER:

                    // With a 1080 px width and a 100 px row, align is 490, which centers the row.
                    this.align = (screenWidth - unChkWidth) / 2;

                    break;

                case RIGHT:

                    // The same numbers give 1080 - 100 - 5 = 975, leaving offset px at the right
                    // edge.
                    this.align = (screenWidth - unChkWidth) - offset;

                    break;

                default:

                    this.align = offset;

                    break;

            }

        }

        /**
         * 配置view
         */
        private void setUpView() {

            // wrapParam is shared by every dot after the first and gives each one offset px on
            // both sides.
            LinearLayout.LayoutParams wrapParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            wrapParam.leftMargin = offset;

            wrapParam.rightMargin = offset;

            //****未选中的视图****//

            LinearLayout.LayoutParams matchParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            matchParam.leftMargin = offset;

            // Two transparent rows are stacked in the FrameLayout: the unchecked dots first, then
            // the checked image, which is added later and so draws on top.
            LinearLayout unChkLayout = new LinearLayout(mContext);

            unChkLayout.setBackgroundColor(Color.TRANSPARENT);
            unChkLayout.setOrientation(LinearLayout.HORIZONTAL);
            unChkLayout.setLayoutParams(matchParam);

            for (int idx = 0; idx < pageCount; idx++) {

                ImageView dot = new ImageView(mContext);

                dot.setBackgroundResource(unCheckdResId);

                // Only the first dot carries the shift of offset + align, which pushes the whole
                // row across; the later dots follow it with their own margins.
                if (idx == 0) {

                    LinearLayout.LayoutParams alignParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    alignParam.leftMargin = offset + align;

                    alignParam.rightMargin = offset;

                    dot.setLayoutParams(alignParam);

                } else {

                    dot.setLayoutParams(wrapParam);

                }

                unChkLayout.addView(dot);

            }

            conent.addView(unChkLayout);

            //****选中的视图****//

            LinearLayout chkLayout = new LinearLayout(mContext);

            chkLayout.setBackgroundColor(Color.TRANSPARENT);
            chkLayout.setOrientation(LinearLayout.HORIZONTAL);
            chkLayout.setLayoutParams(matchParam);

            // The checked image view spans every slot, (imageWidth + 2*offset) * pageCount wide,
            // and starts where the first dot starts, so the translated drawable lines up over each
            // dot.
            LinearLayout.LayoutParams alignParam = new LinearLayout.LayoutParams((imageWidth + offset * 2) * pageCount, LinearLayout.LayoutParams.WRAP_CONTENT);

            alignParam.leftMargin = offset + align;

            checkdImgView = new ImageView(mContext);
            checkdImgView.setImageResource(checkdResId);
            checkdImgView.setLayoutParams(alignParam);


            //矩阵缩放方式，滚动时通过平移矩阵移动选中的指示器
            checkdImgView.setScaleType(ImageView.ScaleType.MATRIX);
            chkLayout.addView(checkdImgView);

            conent.addView(chkLayout);

        }

        @Override

        public void onPageScrollStateChanged(int state) {


        }

        @Override

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            // pageCount must be non-zero. The modulo maps pager positions beyond pageCount back
            // onto a dot, so position 7 with 5 pages lights dot 2.
            position = position % pageCount;

            Matrix matrix = new Matrix();

            // The base shift is one slot width per position; with imageWidth 10 and offset 5,
            // position 2 gives 40 px.
            matrix.setTranslate((offset * 2) * position + imageWidth * position, 0);

            // positionOffset, from 0 to 1, slides partway toward the next slot; 0.5 adds 10 px, so
            // mid-swipe the image sits at 50 px.
            float translate = (offset * 2 + imageWidth) * positionOffset;

            matrix.postTranslate(translate, 0);

            // A new matrix is built on every call, so shifts never accumulate across scroll
            // events.
            checkdImgView.setImageMatrix(matrix);

        }

        @Override

        public void onPageSelected(int position) {

        }

        /**
         * 根据context获取view的宽度pix值
         *
         * @param context
         * @return
         */
        private int getViewWidthInPix(Context context) {

            int viewWidthInPix = -1;

            if (viewWidthInPix == -1) {

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                viewWidthInPix = wm.getDefaultDisplay().getWidth();

            }

            return viewWidthInPix;

        }

    }

}
