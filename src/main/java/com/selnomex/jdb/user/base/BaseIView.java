package com.selnomex.jdb.user.base;

/**
 * 所有 BaseView 的父接口
 */

public interface BaseIView {

    /**
     * These are the values accepted by showErrorPage(type).
     */
    int Error_Type_No_Net = 0;//无网络
    int Error_Type_No_Data = 1;//无数据
    int Error_Type_No_Auth = 2;//无权限
    int Error_Type_Other = 3;//其他错误
    /**
     * 显示加载页面
     */
    void showProgressPage();

    /**
     * 隐藏加载页面
     */
    void hidProgressPage();

    /**
     * 显示错误页面的提示
     * @param type
     *        0表示无网络
     *        1表示无数据
     *        2表示没有权限
     *        3表示其他
     */
    void showErrorPage(int type);

}
