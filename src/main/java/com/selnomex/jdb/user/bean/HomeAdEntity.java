/*
 * One home banner: the image address, a title, and a click target whose meaning depends on adType,
 * plus a local drawable id for built-in ads.
 */
package com.selnomex.jdb.user.bean;

import java.io.Serializable;

/**
 * 首页广告条
 */

public class HomeAdEntity implements Serializable {
    private String picUrl;
    private String adType;      //"0"：clickUrl为网页地址，"1"：clickUrl为机构id
    private String clickUrl;
    private String title;
    /**
     * 本地默认广告图的资源id，只在本地使用
     */
    private int defaultAdResource;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stays 0, the int default, unless it is set.
     */
    public int getDefaultAdResource() {
        return defaultAdResource;
    }

    public void setDefaultAdResource(int defaultAdResource) {
        this.defaultAdResource = defaultAdResource;
    }
}
