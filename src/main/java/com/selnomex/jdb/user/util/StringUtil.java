/*
 * Small string helpers: emptiness checks, whole-string patterns for numbers and mobile numbers,
 * phone masking, and relative-time text from a millisecond timestamp.
 */
package com.selnomex.jdb.user.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否为非负数字，允许小数，如"12"、"0.5"
     */
    public static boolean isNum(String str) {
        // matches needs the whole string to fit, so "-1", ".5", "1." and " 12" are all rejected.
        return str != null && str.matches("\\d+(\\.\\d+)?");
    }

    /**
     * 是否为11位手机号（1开头，第二位3-9）
     */
    public static boolean patternCellPhoneNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 隐藏中间四位，如13812345678 -> 138****5678；null返回""，不足5位原样返回
     */
    public static String getHiddenCenterPhoneNuber(String phone) {
        if (phone == null) return "";
        if (phone.length() < 5) return phone;
        // The four masked characters sit in the middle; length 5 gives start 0, so "12345" becomes
        // "****5".
        int start = (phone.length() - 4) / 2;
        return phone.substring(0, start) + "****" + phone.substring(start + 4);
    }

    /**
     * 把毫秒时间戳转为相对时间：刚刚、N分钟前、N小时前、N天前（7天内），更早的显示日期；无法解析时返回""
     */
    public static String getDateDiffStr(String millis) {
        long time;
        try {
            time = Long.parseLong(millis.trim());
        } catch (RuntimeException e) {
            return "";
        }
        // A timestamp in the future gives negative minutes and so shows as "刚刚".
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        // Integer division rounds down: 119 minutes shows as "1小时前".
        if (minutes < 60 * 24) return minutes / 60 + "小时前";
        if (minutes < 60 * 24 * 7) return minutes / (60 * 24) + "天前";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
