/*
 * Static helpers built on the application instance: network state checks, a login gate that opens
 * the login screen, the app's own version code and name, and handing an APK file to the system
 * installer.
 */
package com.selnomex.jdb.user.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.ui.user.LoginActivity;

import java.io.File;

public class AppUtil {

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and both callers treat null
        // as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 是否有可用网络
     */
    public static boolean isNetWorkConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    /**
     * 当前是否为Wifi连接
     */
    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetwork();
        // Mobile data counts as connected for isNetWorkConnected but not here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 返回是否已登录，未登录时打开登录页
     */
    public static boolean checkLoginState(Context context) {
        // A null context falls back to the application, which then needs the new-task flag below.
        if (context == null) context = App.getInstance();
        boolean isLogin = SharedPreUtil.getLoginState(context);
        if (!isLogin) {
            Intent intent = new Intent(context, LoginActivity.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Returns the stored state as read, even when the login screen has just been opened.
        return isLogin;
    }

    private static PackageInfo getPackageInfo() {
        App app = App.getInstance();
        try {
            // Flag 0 asks for no extra package details; the checked lookup exception is turned
            // into null for both version getters.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 版本号，取不到时为0
     */
    public static int getSoftwareVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 stands for a version that could not be read.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 版本名，取不到时为""
     */
    public static String getSoftwareVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 打开系统安装界面安装apk
     */
    public static void installApk(Activity activity, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type sends this file URI to the system package installer.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
