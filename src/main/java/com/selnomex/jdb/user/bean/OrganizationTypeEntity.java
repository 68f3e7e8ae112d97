/*
 * Serializable details of one appraisal type: usage text, sampling and receiving methods and
 * tutorial videos. The formatted getters parse HTML into styled text on each call, from toUse or
 * from a list joined by getFormatStr, instead of reading the format fields, which nothing here
 * assigns. getFormatStr reuses one StringBuffer and clears it before each join.
 */
package com.selnomex.jdb.user.bean;

import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;
import java.util.List;

/**
 * 鉴定宝机构信息的类型详情
 */

public class OrganizationTypeEntity implements Serializable{
    /**
     * 对应的id
     */
    private String id;
    
    /**
     * 样品用途文字说明
     */
    private String toUse;
    /**
     * 格式化后的样品用途文字说明
     */
    private String formatToUse;
    /**
     * 取样方式
     */
    private List<String> samplingTypes;
    /**
     *     格式化后的取样方式
     */
    private String formatSamples;
    /**
     * 收样方式
     */
    private List<String> receiveTypes;
    /**
     *     格式化后的收样方式
     */
    private String formatReceives;
    
    /**
     * 视频教程
     */
    private List<VideoEntity> sampleVideos;
    //这个是处理字符串使用的，不做存储
    private StringBuffer sb = new StringBuffer();

    /**
     *  获取格式化带样式的值
     */
    public Spanned getFormatToUse() {
        // This is built from toUse on every call, not from a stored field. A missing toUse gives
        // an empty text, as a missing list does below.
        return Html.fromHtml(toUse == null ? "" : toUse);
    }

    public Spanned getFormatSamples(){
        return Html.fromHtml(getFormatStr(samplingTypes));
    }

    public Spanned getFormatReceives(){
        return Html.fromHtml(getFormatStr(receiveTypes));
    }
    /**
     * Items are joined with no separator, so ["<b>A</b>", "B"] becomes "<b>A</b>B" and any line
     * breaks must come from markup inside the items; a null list gives an empty string.
     */
    private String getFormatStr(List<String> list){
        if(list == null){
            return "";
        }

        // Clearing first keeps one list's text out of the next call's result.
        if(sb.length() > 0){
            sb.delete(0,sb.length());
        }
        for(String str:list){
            sb.append(str);
        }
        return sb.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToUse() {
        return toUse;
    }

    public void setToUse(String toUse) {
        this.toUse = toUse;
    }

    public List<String> getSamplingTypes() {
        return samplingTypes;
    }

    public void setSamplingTypes(List<String> samplingTypes) {
        this.samplingTypes = samplingTypes;
    }

    public List<String> getReceiveTypes() {
        return receiveTypes;
    }

    public void setReceiveTypes(List<String> receiveTypes) {
        this.receiveTypes = receiveTypes;
    }

    public List<VideoEntity> getSampleVideos() {
        return sampleVideos;
    }

    public void setSampleVideos(List<VideoEntity> sampleVideos) {
        this.sampleVideos = sampleVideos;
    }
}
