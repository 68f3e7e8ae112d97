/*
 * Serializable holder for an organization's order form data: its address, the free-shipping
 * threshold kept as text, the sampling method names and the appraisal kinds. Getters return the
 * stored references directly and setters replace them, so an unset field stays null.
 */
package com.selnomex.jdb.user.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 鉴定宝机构详情-鉴定宝机构下单信息实体类
 */

public class OrderSubmitEntity implements Serializable{
    private String companyAddress;  //鉴定公司地址
    private String minus;   //免运费标准
    private List<String> samplingTypes; //取样方式
    private List<OrderSubmitTypeEntity> kinds; //鉴定宝鉴定类型以及该鉴定是的时间选项

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getMinus() {
        return minus;
    }

    public void setMinus(String minus) {
        this.minus = minus;
    }

    public List<String> getSamplingTypes() {
        return samplingTypes;
    }

    public void setSamplingTypes(List<String> samplingTypes) {
        this.samplingTypes = samplingTypes;
    }

    public List<OrderSubmitTypeEntity> getKinds() {
        return kinds;
    }

    public void setKinds(List<OrderSubmitTypeEntity> kinds) {
        this.kinds = kinds;
    }
}
