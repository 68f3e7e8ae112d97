/*
 * Sets up the process when the application is created. It first publishes itself as a static
 * singleton, then starts the crash handler, the EMClient chat SDK, an AndFix PatchManager and the
 * screen size, in that order. The chat SDK starts only when this process's name, found by matching
 * its pid against the running processes, equals the package name.
 */
package com.selnomex.jdb.user;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.alipay.euler.andfix.patch.PatchManager;
import com.selnomex.jdb.user.util.CrashHandler;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import java.util.Iterator;
import java.util.List;

public class App extends Application {
    public PatchManager patchManager;
    /**
     * Set in onCreate, so getInstance returns null before that runs.
     */
    private static App mInstance;
    /**
     * Pixel sizes are read once in onCreate and never updated afterwards, so they keep the display
     * size from startup.
     */
    public int mScreenWidth;
    public int mScreenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls, so code they trigger can already reach the instance
        // through getInstance.
        mInstance = this;
        initCrashHandler();
        initEMClient();
        initPatchManger();
        initScreenParam();
    }

    private void initScreenParam() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
    }

    public static App getInstance() {
        return mInstance;
    }

    private final void initCrashHandler() {
        CrashHandler.getInstance().init(getApplicationContext());
    }

    private final void initPatchManger() {
        patchManager = new PatchManager(this);
        patchManager.init("1.0");
        patchManager.loadPatch();
    }

    private final void initEMClient() {
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // 如果APP启用了远程的service，此application:onCreate会被调用2次
        // 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
        // 默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process name就立即返回
        if (processAppName == null || !processAppName.equalsIgnoreCase(getPackageName())) {
            return;
        }

        // 初始化环信SDK
        EMClient.getInstance().init(this, new EMOptions());
    }

    /**
     * Walks ActivityManager's running processes and returns the processName of the entry whose pid
     * matches, or null when none does.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    break;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }
}
