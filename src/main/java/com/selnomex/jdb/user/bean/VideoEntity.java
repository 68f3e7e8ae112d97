/*
 * One sampling demo video entry: its name and, in url, the full address of its cover image rather
 * than of the video.
 */
package com.selnomex.jdb.user.bean;

import java.io.Serializable;

/**
 * 取样示范视频
 */

public class VideoEntity implements Serializable {
    private String name;
    private String url;     //封面图片的完整地址

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
