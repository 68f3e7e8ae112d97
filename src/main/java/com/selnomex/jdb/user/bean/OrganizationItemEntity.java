/*
 * Serializable record of one appraisal organization shown in lists, with text counters and display
 * helpers. The view, appraisal and request count setters turn null or empty input into "0",
 * getNumText builds the views/appraisals line from those counters, and setPermit keeps a prefixed
 * display copy of the permit number in step with the raw value. One reused StringBuffer serves
 * getNumText, so each call clears it before building.
 */
package com.selnomex.jdb.user.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 鉴定宝组织机构
 */

public class OrganizationItemEntity implements Serializable {
    /**
     * 鉴定公司唯一ID
     */
    private String id;
    /**
     * 图片地址
     */
    private String picUrl;
    /**
     * 机构名
     */
    private String name;
    /**
     * 标签
     */
    private List<String> labels;
    /**
     * 可点击的鉴定机构首页入口
     */
    private String userName;    //登录使用的username，而非页面展示用
    
    /**
     * 浏览量
     */
    private String viewNum;
    /**
     * 鉴定量
     */
    private String jdNum;
    /**
     * 求鉴定量
     */
    private String askNum;
    //拼接字符串用的缓冲
    private StringBuffer sb = new StringBuffer();
    /**
     * 鉴定机构许可证号
     */
    private String permit;
    /**
     * 格式化后的鉴定机构许可证号
     */
    private String formatPermit;
    
    public OrganizationItemEntity(){}
    
    /**
     * 按名称、鉴定量、求鉴定量和标签构造
     */
    public OrganizationItemEntity(String name, String jdNum, String askNum, String... labels){
        // Counters passed here are stored as given, without the "0" substitution the setters
        // apply; zero labels give an empty list, not null.
        this.name = name;
        this.jdNum = jdNum;
        this.askNum = askNum;
        this.labels = new ArrayList<>();
        for(String str:labels){
            this.labels.add(str);
        }
    }

    /**
     * 格式化浏览量与鉴定量
     */
    public String getNumText(){
        //重新构造一个字符串
        if(sb.length() > 0){
            sb.delete(0,sb.length());
        }
        // The empty check repeats here because the constructor can leave a counter null. Example:
        // viewNum "12" and jdNum null give "12 人浏览/0 人鉴定".
        sb.append(TextUtils.isEmpty(viewNum)? "0":viewNum);
        sb.append(" 人浏览/");
        sb.append(TextUtils.isEmpty(jdNum)? "0":jdNum);
        sb.append(" 人鉴定");

        return sb.toString();
    }

    public String getFormatPermit() {
        return formatPermit;
    }

    public String getPermit() {
        return permit;
    }

    public void setPermit(String permit) {
        this.permit = permit;
        // formatPermit is assigned only here, so getFormatPermit returns null until setPermit has
        // been called.
        formatPermit = "许可证号："+permit;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        // Null or empty becomes "0" so list text never shows a blank count; the other counter
        // setters follow the same rule.
        if(TextUtils.isEmpty(viewNum)){
            this.viewNum = "0";
        }else {
            this.viewNum = viewNum;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public String getAskNum() {
        return askNum;
    }

    public void setAskNum(String askNum) {
        if(TextUtils.isEmpty(askNum)){
            this.askNum = "0";
        }else {
            this.askNum = askNum;
        }
    }

    public String getJdNum() {
        return jdNum;
    }

    public void setJdNum(String jdNum) {
        if(TextUtils.isEmpty(jdNum)){
            this.jdNum = "0";
        }else {
            this.jdNum = jdNum;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
