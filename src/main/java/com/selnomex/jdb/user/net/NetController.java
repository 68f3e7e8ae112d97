/*
 * Builds the parameter map for each server operation and hands it to NetUtil.startRequest,
 * together with the endpoint URL from NetUrl, the caller's NetCallback and, for some calls, an
 * entity class for the result. Every request method is static and returns void, so callers get
 * results only through the callback. Map keys are the exact field names the request sends, so
 * renaming one changes what goes out. modifyInfo is the only method that does work on its own
 * thread before it requests. displayImage does not use NetUtil; it loads a server-relative image
 * through Glide.
 */
package com.selnomex.jdb.user.net;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.AddrEntity;
import com.selnomex.jdb.user.bean.HomeEntity;
import com.selnomex.jdb.user.bean.OrderItemEntity;
import com.selnomex.jdb.user.bean.OrderSubmitEntity;
import com.selnomex.jdb.user.bean.OrganizationDetailEntity;
import com.selnomex.jdb.user.bean.OrganizationItemEntity;
import com.selnomex.jdb.user.bean.OrganizationTypeEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.bean.UpdateEntity;
import com.selnomex.jdb.user.bean.UserEntity;
import com.selnomex.jdb.user.util.AppUtil;
import com.selnomex.jdb.user.util.Logger;
import com.selnomex.jdb.user.util.multithread.ThreadScheduler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class NetController {

    /**
     * Builds the image address as BASE_URL, then File.separator, then urlPath. With urlPath
     * "img/a.jpg" and a "/" separator, Glide loads BASE_URL + "/img/a.jpg". The default_pic
     * drawable is shown while the image loads, and the image then cross-fades in.
     */
    public static void displayImage(String urlPath, ImageView img) {
        Glide.with(img.getContext())
                .load(NetUrl.BASE_URL + File.separator + urlPath)
                .placeholder(R.drawable.default_pic)
                .crossFade()
                .into(img);
    }


    /**
     * Adds a fixed client value of "android" beside the credentials and asks for a UserEntity
     * result.
     */
    public static void login(String username, String pwd, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", username);
        param.put("passWord", pwd);
        param.put("client", "android");
        NetUtil.startRequest(NetUrl.Login, param, UserEntity.class, cb);
    }

    /**
     * This is the only call here that names the HTTP method (GET) and passes two explicit false
     * flags. It asks for a plain String result, and isCheck is sent exactly as the caller gives
     * it.
     */
    public static void getSms(String phone, String isCheck, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("phone", phone);
        param.put("isCheck", isCheck);
        NetUtil.startRequest(NetUtil.GET, NetUrl.SMS, param, false, false, String.class, cb);
    }

    public static void regist(String username, String pwd, String code, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", username);
        param.put("passWord", pwd);
        param.put("code", code);
        NetUtil.startRequest(NetUrl.Regist, param, UserEntity.class, cb);
    }


    /**
     * Gives onNetStart an empty body, so a caller that does not need the Call object implements
     * only onNetComplete.
     */
    public abstract static class DefaultNetCallback implements NetCallback {

        @Override
        public void onNetStart(Call call) {

        }
    }


    /**
     * Sends the same keys as regist but uses the overload without a result class, so no entity
     * type is requested.
     */
    public static void forget(String username, String pwd, String code, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", username);
        param.put("passWord", pwd);
        param.put("code", code);
        NetUtil.startRequest(NetUrl.Forget, param, cb);
    }


    /**
     * The old and new passwords travel in one request under separate keys; nothing here compares
     * them.
     */
    public static void modifyPwd(String username, String oldP, String newP, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", username);
        param.put("oldPassWord", oldP);
        param.put("newPassWord", newP);
        NetUtil.startRequest(NetUrl.ModifyPwd, param, cb);
    }

    /**
     * The resource value is a fixed label sent with every suggestion.
     */
    public static void suggest(String username, String content, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", username);
        param.put("content", content);
        param.put("resource", "用户端APP");
        NetUtil.startRequest(NetUrl.Suggest, param, cb);
    }


    public static void index(String city, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("city", city);
        NetUtil.startRequest(NetUrl.Index, param, HomeEntity.class, cb);
    }

    public static void typeDetail(String name, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("name", name);
        NetUtil.startRequest(NetUrl.Type, param, OrganizationTypeEntity.class, cb);
    }

    public static void getOrgDetail(String id, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        NetUtil.startRequest(NetUrl.OrgDetail, param, OrganizationDetailEntity.class, cb);
    }

    /**
     * Names the user and company before an order is placed and asks for an OrderSubmitEntity.
     */
    public static void getOrderPrepare(String userName, String companyId, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", userName);
        param.put("companyId", companyId);
        NetUtil.startRequest(NetUrl.OrderPrepare, param, OrderSubmitEntity.class, cb);
    }

    /**
     * All twelve order fields, including the money amounts, are passed through as the caller's
     * strings without formatting or checks.
     */
    public static void OrderSubmit(String userName,
                                   String companyId,
                                   String addressId,
                                   String appraisalType,
                                   String samplingType,
                                   String appraisalTime,
                                   String sampleMoney,
                                   String sampleNum,
                                   String totalMoney,
                                   String payMoney,
                                   String payType,
                                   String payPlatform,
                                   NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", userName);
        param.put("companyId", companyId);
        param.put("addressId", addressId);
        param.put("appraisalType", appraisalType);
        param.put("samplingType", samplingType);
        param.put("appraisalTime", appraisalTime);
        param.put("sampleMoney", sampleMoney);
        param.put("sampleNum", sampleNum);
        param.put("totalMoney", totalMoney);
        param.put("payMoney", payMoney);
        param.put("payType", payType);
        param.put("payPlatform", payPlatform);
        NetUtil.startRequest(NetUrl.OrderSubmit, param, cb);
    }

    /**
     * The page number goes as the caller's string, while size is always the int NetUrl.Page_Size
     * (15). The true flag matches the other list requests in this class.
     */
    public static void getOrgList(String name, String city, String page, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("name", name);
        param.put("city", city);
        param.put("page", page);
        param.put("size", NetUrl.Page_Size);
        NetUtil.startRequest(NetUrl.OrgList, param, true, OrganizationItemEntity.class, cb);
    }

    /**
     * Sends an empty parameter map; the endpoint alone selects the data.
     */
    public static void getRecommendList(NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        NetUtil.startRequest(NetUrl.RecommendList, param, true, OrganizationItemEntity.class, cb);
    }

    public static void getAddrList(String userName, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", userName);
        NetUtil.startRequest(NetUrl.AddrList, param, true, AddrEntity.class, cb);
    }

    /**
     * A null or blank id is passed through unchanged, so one method serves every address save. The
     * key enabel keeps its spelling as written.
     */
    public static void saveAddr(String id,
                                String userName,
                                String address,
                                String phone,
                                String nickName,
                                String enabel, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("userName", userName);
        param.put("address", address);
        param.put("phone", phone);
        param.put("nickName", nickName);
        param.put("enabel", enabel);
        // The keys sheng, shi and qu all receive the same full address string that is also sent
        // under address.
        param.put("sheng", address);
        param.put("shi", address);
        param.put("qu", address);

        NetUtil.startRequest(NetUrl.AddrSubmit, param, cb);
    }

    public static void delAddr(String id, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        NetUtil.startRequest(NetUrl.AddrDel, param, cb);
    }

    public static void setDefaultAddr(String id, String userName, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("userName", userName);
        NetUtil.startRequest(NetUrl.AddrDefault, param, cb);
    }

    public static void getOrderdList(String userName, String page, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", userName);
        param.put("page", page);
        param.put("size", NetUrl.Page_Size);
        NetUtil.startRequest(NetUrl.OrderList, param, true, OrderItemEntity.class, cb);
    }

    /**
     * The source label is fixed and location is always an empty string. Device and system details
     * come from the caller.
     */
    public static void addErrorLog(String username, String info, String device, String sysNo, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", username);
        param.put("info", info);
        param.put("source", "android_user");
        param.put("device", device);
        param.put("systemNo", sysNo);
        param.put("location", "");
        NetUtil.startRequest(NetUrl.ErrorLog, param, cb);
    }

    /**
     * Sends the integers 2 and 1 as source and device, along with the installed version code and
     * the caller's timestamp. UpdateEntity is the result class.
     */
    public static void checkUpdate(String timestamp, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("source", 2);
        param.put("versionNo", AppUtil.getSoftwareVersionCode());
        param.put("updateDate", timestamp);
        param.put("device", 1);
        // Logs the version code at error level so it shows up in logs even when lower levels are
        // filtered out.
        Logger.e("versionNo: " + AppUtil.getSoftwareVersionCode());
        NetUtil.startRequest(NetUrl.CheckUpdate, param, UpdateEntity.class, cb);
    }

    /**
     * The array is put into the map as an array object; how it is encoded is left to NetUtil.
     */
    public static void markSystemPushState(String username, String id[], String state, NetCallback cb) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", username);
        param.put("pushIds", id);
        param.put("state", state);
        NetUtil.startRequest(NetUrl.MarkSysPushState, param, cb);
    }


    /**
     * The picture is Base64-encoded on a new thread so the caller's thread is not blocked by
     * reading the file. With an empty picPath, picUrl is sent as an empty string and only the name
     * fields change.
     */
    public static void modifyInfo(String userName, String nickName, String picPath, NetCallback cb) {
        new Thread() {
            @Override
            public void run() {

                String base64FileValue = "";
                if (!TextUtils.isEmpty(picPath)) {
                    base64FileValue = NetUtil.file2Base64String(picPath);

                    // An empty encoding result means the conversion failed. The callback then gets
                    // a ResultEntity carrying a user-facing error message on the main thread, and
                    // no request is made.
                    if (TextUtils.isEmpty(base64FileValue)) {
                        ThreadScheduler.runOnMainThreadAsync(() -> cb.onNetComplete(new ResultEntity("上传图片编码时出错，请稍后再试")));
                        return;
                    }
                }

                Map<String, Object> param = new HashMap<>();
                param.put("userName", userName);
                param.put("nickName", nickName);
                // The type is always "jpg", whatever format the file at picPath has.
                param.put("type", "jpg");
                param.put("picUrl", base64FileValue);
                // This runs on the worker thread. On this path, which thread the callback runs on
                // is up to NetUtil.
                NetUtil.startRequest(NetUrl.UpdateInfo, param, cb);
            }
        }.start();

    }
}
