/*
 * One system push message: target picks the audience, and type decides whether content is text to
 * show or a web address to open.
 */
package com.selnomex.jdb.user.bean;

import android.text.TextUtils;

/**
 * 系统推送消息
 */

public class PushEntity {
    private String id;
    private String target;      //为空表示推送给所有人，否则为某个用户名
    private String title;
    private String content;
    private String type;        //"0"或空：纯文本，"1"：content为网页地址

    /**
     * 是否为不可点击的纯文本消息
     */
    public boolean isNormalTextType() {
        // Null, "" and "0" all count as plain text, so any other type, such as "1", is treated as
        // clickable.
        return TextUtils.isEmpty(type) || "0".equals(type);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
