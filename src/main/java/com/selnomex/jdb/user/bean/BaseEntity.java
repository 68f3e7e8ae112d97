/*
 * Outer envelope of a server reply: a success flag, a message, and the business payload kept as
 * raw JSON text, which the caller parses a second time.
 */
package com.selnomex.jdb.user.bean;

/**
 * 服务器返回数据的外层结构
 */

public class BaseEntity {
    private boolean success;
    private String msg;
    /**
     * 业务数据。对象或数组以其JSON文本保存，由调用方再次解析
     */
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
