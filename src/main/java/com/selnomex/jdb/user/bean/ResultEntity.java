/*
 * Outcome of a network request handed to the callback: a success flag, a message, and a payload of
 * any type.
 */
package com.selnomex.jdb.user.bean;

/**
 * 网络请求的结果，交给NetCallback
 */

public class ResultEntity {
    private boolean isSuccess;
    private String msg;
    private Object data;

    /**
     * 失败的结果
     */
    public ResultEntity(String msg) {
        // A call with a single String argument resolves to this overload, so a successful String
        // payload has to go through the three-argument constructor.
        this(false, msg, null);
    }

    /**
     * 成功的结果
     */
    public ResultEntity(Object data) {
        // msg stays null on success.
        this.isSuccess = true;
        this.data = data;
    }

    public ResultEntity(boolean isSuccess, String msg, String data) {
        this.isSuccess = isSuccess;
        this.msg = msg;
        this.data = data;
    }

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
