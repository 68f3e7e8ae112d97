/*
 * Writes verbose, error and warning messages under one tag; String.valueOf turns a null message
 * into the text "null".
 */
package com.selnomex.jdb.user.util;

import android.util.Log;

import com.selnomex.jdb.user.Constant;

/**
 * 日志，统一使用Constant.LOG_TAG
 */
public class Logger {

    public static void v(String msg) {
        Log.v(Constant.LOG_TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(Constant.LOG_TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(Constant.LOG_TAG, String.valueOf(msg));
    }
}
