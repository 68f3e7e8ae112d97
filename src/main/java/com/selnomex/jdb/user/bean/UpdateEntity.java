/*
 * Update check reply. Both download locations are relative paths, and versionNo is text that must
 * be parsed before it can be compared as a number.
 */
package com.selnomex.jdb.user.bean;

/**
 * 版本更新信息
 */

public class UpdateEntity {
    private String patchUrl;    //补丁的相对路径，为空表示没有补丁
    private String url;         //apk的相对路径，为空表示已是最新版本
    private String versionNo;   //整数形式的版本号
    private boolean forceUpdate;

    public String getPatchUrl() {
        return patchUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
