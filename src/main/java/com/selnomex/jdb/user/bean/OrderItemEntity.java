/*
 * One order row in the order list. Every field is kept as the string received, so amounts and
 * dates must be parsed before any arithmetic or reformatting. The status code in orderType
 * produces both the display label and the wait-for-payment check.
 */
package com.selnomex.jdb.user.bean;

/**
 * 订单列表项
 */

public class OrderItemEntity {
    private String orderNo;
    private String orderType;       //订单状态码，见getFormatOrderType
    private String createDate;
    private String companyName;
    private String companyPhone;
    private String companyPicUrl;
    private String appraisalType;
    private String payMoney;
    private String address;
    private String zipCode;

    /**
     * 订单状态文字，未知的状态码原样返回，为null时返回""
     */
    public String getFormatOrderType() {
        // Null is handled before the switch because switching on a null String throws
        // NullPointerException.
        if (orderType == null) return "";
        // Codes "1" to "8" map to fixed labels; for example, "3" gives "鉴定中". An unlisted code
        // such as "9" is shown as "9" itself, so the screen never goes blank for an unknown
        // status.
        switch (orderType) {
            case "1": return "待付款";
            case "2": return "待取样";
            case "3": return "鉴定中";
            case "4": return "已完成";
            case "5": return "已取消";
            case "6": return "已退款";
            case "7": return "已关闭";
            case "8": return "已评价";
            default: return orderType;
        }
    }

    /**
     * 是否为待付款订单
     */
    public boolean checkIsWaitPay() {
        // Uses the same code as the 待付款 label above. Comparing from the constant makes a null
        // orderType return false.
        return "1".equals(orderType);
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public String getCompanyPicUrl() {
        return companyPicUrl;
    }

    public void setCompanyPicUrl(String companyPicUrl) {
        this.companyPicUrl = companyPicUrl;
    }

    public String getAppraisalType() {
        return appraisalType;
    }

    public void setAppraisalType(String appraisalType) {
        this.appraisalType = appraisalType;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
