/*
 * Serializable holder for the home screen's data, a list of ad entries and a list of organization
 * entries, each read and replaced only through plain getters and setters.
 */
package com.selnomex.jdb.user.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页的实体类
 */

public class HomeEntity implements Serializable{

    private List<HomeAdEntity> ads;    //广告条
    private List<OrganizationItemEntity> companys;  //加牌鉴定机构集合

    public List<HomeAdEntity> getAds() {
        return ads;
    }

    public void setAds(List<HomeAdEntity> ads) {
        this.ads = ads;
    }

    public List<OrganizationItemEntity> getCompanys() {
        return companys;
    }

    public void setCompanys(List<OrganizationItemEntity> companys) {
        this.companys = companys;
    }
}
