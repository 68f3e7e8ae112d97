/*
 * One branch of an appraisal organization, given by name and street address; both are plain
 * strings that stay null until set.
 */
package com.selnomex.jdb.user.bean;

import java.io.Serializable;

/**
 * 鉴定机构网点
 */

public class OrganizationLocEntity implements Serializable {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
