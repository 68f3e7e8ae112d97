/*
 * Serializable pair of a work period option and its fee, both kept as plain strings with no
 * parsing or checks.
 */
package com.selnomex.jdb.user.bean;

import java.io.Serializable;

/**
 * 鉴定宝鉴定类型的工作周期与价格
 */

public class OrderSubmitTypeTimeEntity implements Serializable{
    private String workDateNum; //工作周期选项
    private String money;   //对应的鉴定时间的付费内容

    public String getWorkDateNum() {
        return workDateNum;
    }

    public void setWorkDateNum(String workDateNum) {
        this.workDateNum = workDateNum;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
