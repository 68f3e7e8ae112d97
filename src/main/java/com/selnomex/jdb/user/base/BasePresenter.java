package com.selnomex.jdb.user.base;

/**
 * 所有 Presenter 的父类
 */

public class BasePresenter {

    /**
     * The view is stored as given, with no null check.
     */
    protected BaseIView mBaseView;//显示

    public BasePresenter(BaseIView mView) {
        this.mBaseView = mView;
    }
}
