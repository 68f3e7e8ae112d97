/*
 * Holds the server base address and the full endpoint URLs that NetController passes to NetUtil.
 * It also has a helper that joins server-relative resource paths onto that base.
 */
package com.selnomex.jdb.user.net;

import com.selnomex.jdb.user.util.StringUtil;

public class NetUrl {

    /**
     * Sent as the size value for paged list requests.
     */
    public final static int Page_Size = 15;

    /**
     * Can be overridden at startup through the system property jdb.base.url. Because it comes from
     * a method call, it is not a compile-time constant. It must stay declared above the endpoint
     * fields: static fields initialise in textual order, and getUrl would otherwise read null.
     */
    public final static String BASE_URL = System.getProperty("jdb.base.url", "http://203.0.113.10:80");

    //忘密
    final static String Forget = getUrl("/appraisal/mpi/company/getPassWord");

    //修改密码
    final static String ModifyPwd = getUrl("/appraisal/mpi/company/updatePassWord");

    //意见反馈
    final static String Suggest = getUrl("/appraisal/mpi/company/addSuggestion");

    //获取验证码
    final static String SMS = getUrl("/appraisal/mpi/common/getCode");

    //错误日志
    final static String ErrorLog = getUrl("/appraisal/mpi/company/saveErrorInfo");

    //消息已读
    final static String MarkSysPushState = getUrl("/appraisal/mpi/pushMsg/isRead");

    //检查更新
    final static String CheckUpdate = getUrl("/appraisal/mpi/appVersion/checkAppUpdate");

    //登录
    final static String Login = getUrl("/appraisal/mpi/user/login");

    //注册
    final static String Regist = getUrl("/appraisal/mpi/user/register");

    //首页
    final static String Index = getUrl("/appraisal/mpi/user/getIndexInfo");

    //分类
    final static String Type = getUrl("/appraisal/mpi/user/getInfoByKindName");

    //推荐
    final static String RecommendList = getUrl("/appraisal/mpi/user/getRecommendCompany");

    //搜索
    final static String OrgList = getUrl("/appraisal/mpi/user/getCompanyList");

    //详情
    final static String OrgDetail = getUrl("/appraisal/mpi/user/getCompanyInfo");

    //下单前准备
    final static String OrderPrepare = getUrl("/appraisal/mpi/user/preparOrder");

    //下单
    final static String OrderSubmit = getUrl("/appraisal/mpi/user/saveOrder");

    //订单
    final static String OrderList = getUrl("/appraisal/mpi/user/getOrderList");

    //获取地址
    final static String AddrList = getUrl("/appraisal/mpi/user/getAddressByUserName");

    //保存地址
    final static String AddrSubmit = getUrl("/appraisal/mpi/user/saveAddress");

    //删除地址
    final static String AddrDel = getUrl("/appraisal/mpi/user/deleteAddress");

    //设置默认地址
    final static String AddrDefault = getUrl("/appraisal/mpi/user/setAddressDefalut");

    //修改信息
    final static String UpdateInfo = getUrl("/appraisal/mpi/user/updateUserInfo");


    /**
     * Joins the base and the path with no separator, so every path passed in begins with "/".
     */
    private static final String getUrl(String path) {
        return BASE_URL + path;
    }

    /**
     * A null or empty path is returned as it was given. Otherwise "img/a.png" becomes BASE_URL +
     * "/img/a.png".
     */
    public static final String getResourceUrl(String path) {
        if (!StringUtil.isNullOrEmpty(path)) {
            path = NetUrl.BASE_URL + "/" + path;
        }
        return path;
    }
}
