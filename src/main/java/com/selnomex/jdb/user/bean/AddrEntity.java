/*
 * Holds one delivery address as strings. Whether it is the default address is kept as text in
 * enabel and read or changed through isDefault, setDefault and setNormal.
 */
package com.selnomex.jdb.user.bean;

import java.io.Serializable;

/**
 * 收货地址
 */

public class AddrEntity implements Serializable {
    private String id;
    private String nickName;    //收货人
    private String phone;
    private String address;
    private String enabel;      //"1"为默认地址，"0"为普通地址

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 列表中展示的收货人，nickName为null时只显示前缀
     */
    public String getFormatNickname() {
        // Example: nickName "张三" gives "收货人：张三", and a null nickName gives "收货人：" instead of
        // "收货人：null".
        return "收货人：" + (nickName == null ? "" : nickName);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEnabel() {
        return enabel;
    }

    public void setEnabel(String enabel) {
        this.enabel = enabel;
    }

    public boolean isDefault() {
        // Comparing from the constant makes a null enabel count as not default. Every value other
        // than "1", "0" included, is false.
        return "1".equals(enabel);
    }

    public void setDefault() {
        enabel = "1";
    }

    public void setNormal() {
        enabel = "0";
    }
}
