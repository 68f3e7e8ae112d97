/*
 * The user's profile as strings: the phone-number account name, which doubles as the chat account,
 * a nickname and an avatar address.
 */
package com.selnomex.jdb.user.bean;

import java.io.Serializable;

/**
 * 用户
 */

public class UserEntity implements Serializable {
    private String userName;    //手机号，也是环信账号
    private String nickName;
    private String picUrl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
