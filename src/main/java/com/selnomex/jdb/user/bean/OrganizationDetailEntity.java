/*
 * Details of one appraisal organization as received. Identity fields and counts are strings, the
 * description may be HTML or plain text, and three lists hold display image addresses, honor image
 * addresses and branch locations. The lists stay null until set, so each one has to be checked
 * before iterating.
 */
package com.selnomex.jdb.user.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 鉴定机构详情
 */

public class OrganizationDetailEntity implements Serializable {
    private String id;
    private String name;
    private String picUrl;
    private String userName;    //机构的聊天账号
    private String jdNum;       //鉴定量
    private String viewNum;     //浏览量
    private String info;        //机构简介，HTML或纯文本
    private List<String> companyInfos;      //机构展示图片
    private List<String> companyHonors;     //资质荣誉图片
    private List<OrganizationLocEntity> companyLocs;    //机构网点

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJdNum() {
        return jdNum;
    }

    public void setJdNum(String jdNum) {
        this.jdNum = jdNum;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Returns the held list itself rather than a copy, so changes made through it alter this
     * entity.
     */
    public List<String> getCompanyInfos() {
        return companyInfos;
    }

    public void setCompanyInfos(List<String> companyInfos) {
        this.companyInfos = companyInfos;
    }

    /**
     * Also returns the held list, null until it is set.
     */
    public List<String> getCompanyHonors() {
        return companyHonors;
    }

    public void setCompanyHonors(List<String> companyHonors) {
        this.companyHonors = companyHonors;
    }

    /**
     * The branch list is returned as held, so editing it edits this entity's branches.
     */
    public List<OrganizationLocEntity> getCompanyLocs() {
        return companyLocs;
    }

    public void setCompanyLocs(List<OrganizationLocEntity> companyLocs) {
        this.companyLocs = companyLocs;
    }
}
