/*
 * One appraisal kind offered when placing an order: its name, its price kept as a numeric string,
 * and the list of periods that can be picked for it.
 */
package com.selnomex.jdb.user.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 下单时可选的鉴定种类
 */

public class OrderSubmitTypeEntity implements Serializable {
    private String name;
    private String price;   //数字字符串
    private List<OrderSubmitTypeTimeEntity> appraisalDates;    //可选的鉴定周期

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns the list held, which is null until it is set.
     */
    public List<OrderSubmitTypeTimeEntity> getAppraisalDates() {
        return appraisalDates;
    }

    public void setAppraisalDates(List<OrderSubmitTypeTimeEntity> appraisalDates) {
        this.appraisalDates = appraisalDates;
    }
}
