/*
 * Process-wide uncaught exception handler kept as a single instance. init stores a context and
 * records whatever default handler was installed before, then installs itself. On a crash it logs
 * the stack trace and sends it with the user name, device model and OS release. It waits briefly
 * for the send to finish, then passes the crash on.
 */
package com.selnomex.jdb.user.util;

import android.content.Context;
import android.os.Build;

import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.net.NetController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 未捕获异常的处理：上报错误日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler mInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {}

    public static CrashHandler getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 重复init时不把自己当作原来的处理器
        if (current != this) mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            Logger.e(writer.toString());
            // A null user name is sent as an empty string.
            String userName = SharedPreUtil.getUserName(mContext);
            final CountDownLatch latch = new CountDownLatch(1);
            NetController.addErrorLog(userName == null ? "" : userName, writer.toString(),
                    Build.MODEL, Build.VERSION.RELEASE, new NetController.DefaultNetCallback() {
                        @Override
                        public void onNetComplete(ResultEntity result) {
                            latch.countDown();
                        }
                    });
            // 上报是异步的，进程结束前最多等3秒；结果回调在主线程，主线程崩溃时只能等到超时
            latch.await(3, TimeUnit.SECONDS);
        } catch (Throwable e) {
            Logger.e("上报错误日志失败：" + e);
        }
        // With no earlier handler, the method returns after reporting.
        if (mDefaultHandler != null) mDefaultHandler.uncaughtException(thread, ex);
    }
}
