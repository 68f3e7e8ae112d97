/*
 * A city entry that holds a name and its pinyin, from which the alphabetical section title is
 * derived.
 */
package com.selnomex.jdb.user.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * 城市
 */

public class CityEntity implements Serializable {
    private String name;        //城市名，不带"市"
    private String pinyi;       //城市名的拼音
    private String province;

    public CityEntity() {}

    public CityEntity(String name, String pinyi) {
        this.name = name;
        this.pinyi = pinyi;
    }

    /**
     * 分组标题：拼音首字母的大写，拼音为空时返回""
     */
    public String getPinyinTitle() {
        // isEmpty covers both null and "" before substring runs. Locale.US keeps the upper-casing
        // the same under any device language; for example, "beijing" gives "B".
        return TextUtils.isEmpty(pinyi) ? "" : pinyi.substring(0, 1).toUpperCase(Locale.US);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyi() {
        return pinyi;
    }

    public void setPinyi(String pinyi) {
        this.pinyi = pinyi;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
