/*
 * Sends HTTP requests through one shared OkHttp client and hands each result to a NetCallback as a
 * ResultEntity. startRequest turns the parameter map into JSON and may DES-encrypt it. It then
 * wraps it as a {"params": ...} POST body, or as a query string for GET, and startCall enqueues
 * it; upload builds a multipart form instead. On response, parseBaseEntity decrypts if asked,
 * reads a BaseEntity envelope, and turns its data into a String, an object or a list of cls.
 * Network failures and parse results are posted through ThreadScheduler.runOnMainThreadAsync.
 */
package com.selnomex.jdb.user.net;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.selnomex.jdb.user.bean.BaseEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.util.FileUtil;
import com.selnomex.jdb.user.util.Logger;
import com.selnomex.jdb.user.util.StringUtil;
import com.selnomex.jdb.user.util.multithread.ThreadScheduler;
import com.selnomex.jdb.user.util.security.DesCipher;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetUtil {

    /**
     * Built on the first getClient call and then reused, so every request goes through the same
     * client and its connection pool.
     */
    private static OkHttpClient mClient;
    /**
     * Values for the isPost argument: true sends a JSON body, false sends the parameters in the
     * URL.
     */
    static boolean POST = true;
    static boolean GET = false;

    /**
     * Timeouts are 10 seconds to connect and to write, and 30 seconds to read the response.
     */
    public static OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30,
                            TimeUnit.SECONDS).build();//设置读取超时时间
        }
        return mClient;
    }

    /**
     * The convenience overloads always use POST with encryption on; String.class as cls makes the
     * callback receive the raw data text.
     */
    static void startRequest(String url, Map<String, Object> param, final NetCallback cb) {
        startRequest(POST, url, param, true, false, String.class, cb);
    }

    static void startRequest(String url, Map<String, Object> param, Class<?> cls,
                             final NetCallback cb) {
        startRequest(POST, url, param, true, false, cls, cb);
    }

    static void startRequest(String url, Map<String, Object> param, boolean isArray,
                             Class<?> cls, final NetCallback cb) {
        startRequest(POST, url, param, true, isArray, cls, cb);
    }

    static void startRequest(boolean isPost, String url, Map<String, Object> param,
                             boolean isEncript, boolean isArray, Class<?> cls,
                             final NetCallback cb) {
        // A null map gives a null JSON string, and encryption only runs on a non-empty string.
        String jsonParam = param == null ? null : JSON.toJSONString(param);
        String descriptParam;
        if (isEncript && !StringUtil.isNullOrEmpty(jsonParam)) {
            try {
                descriptParam = DesCipher.encrypt(jsonParam);
            } catch (Exception e) {
                // An encryption failure calls the callback directly on the caller's thread, not
                // posted to the main thread, and no request is sent.
                cb.onNetComplete(new ResultEntity("加密出错"));
                Logger.e("加密出错，Reason：" + e.getMessage());
                return;
            }
        } else {
            descriptParam = jsonParam;
        }
        Logger.v("NetUtil request url: " + url);
        Logger.v("NetUtil request json: " + jsonParam);
        Logger.v("NetUtil request description: " + descriptParam);

        Request request;
        if (isPost) {
            final MediaType JsonType = MediaType.parse("application/json; charset=utf-8");
            // The JSON text, or its encrypted form, is placed as the string value of a single
            // "params" field.
            RequestBody body = RequestBody.create(JsonType, "{\"params\":\"" + descriptParam + "\"}");
            request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
        } else {
            // GET puts the unencrypted map into the URL even when isEncript is true, but the
            // response is still decrypted when isEncript is set.
            request = new Request.Builder()
                    .url(getRequestGetUrl(url, param))
                    .get()
                    .build();
        }

        startCall(request, isEncript, isArray, cls, cb);
    }

    /**
     * param must be non-null, as must each value. File values become parts typed image/jpg under
     * their file name, and other values are sent via toString.
     */
    static void upload(String url, Map<String, Object> param, boolean isEncript, final NetCallback cb) {
        final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            if (entry.getValue() instanceof File) {
                File file = (File) entry.getValue();
                builder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MEDIA_TYPE_JPG, file));
            } else {
                builder.addFormDataPart(entry.getKey(), entry.getValue().toString());
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();

        startCall(request, isEncript, false, String.class, cb);
    }

    private static void startCall(Request request, final boolean isEncript, final boolean isArray,
                                  final Class<?> cls, final NetCallback cb) {
        // enqueue runs the call on OkHttp's background threads, so both callback methods below run
        // off the main thread.
        Call call = getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ThreadScheduler.runOnMainThreadAsync(() -> cb.onNetComplete(new ResultEntity("请求失败")));
                Logger.e("网络请求失败，Reason：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully and parsed on the background thread; only the final
                // callback is posted to the main thread.
                parseBaseEntity(response.body().string(), isEncript, isArray, cls, cb);
            }
        });
    }

    static void parseBaseEntity(String response, boolean isEncript, boolean isArray, Class<?> cls,
                                final NetCallback cb) {

        String descriptResponse;
        if (isEncript && !StringUtil.isNullOrEmpty(response)) {
            try {
                descriptResponse = DesCipher.decrypt(response);
            } catch (Exception e) {
                ThreadScheduler.runOnMainThreadAsync(() -> cb.onNetComplete(new ResultEntity("解密出错")));
                Logger.e("解密出错，Reason：" + e.getMessage());
                return;
            }
        } else {
            descriptResponse = response;
        }
        Logger.v("NetUtil response descript: " + descriptResponse);

        BaseEntity base;
        try {
            base = JSON.parseObject(descriptResponse, BaseEntity.class);
            // A null parse result is turned into an exception so that it is reported as malformed
            // data.
            if (base == null) throw new IllegalStateException("空应答");
        } catch (Exception e) {
            ThreadScheduler.runOnMainThreadAsync(() -> cb.onNetComplete(new ResultEntity("服务器数据畸形")));
            Logger.e("Json解析出错，Reason：" + e.getMessage());
            return;
        }

        // When the envelope reports failure, its message becomes the error text of the
        // ResultEntity.
        if (!base.isSuccess()) {
            String msg = base.getMsg();
            ThreadScheduler.runOnMainThreadAsync(() -> cb.onNetComplete(new ResultEntity(msg)));
        } else if (cls == String.class) {
            String msg = base.getMsg();
            String data = base.getData();
            ThreadScheduler.runOnMainThreadAsync(() -> cb.onNetComplete(new ResultEntity(true, msg, data)));
        } else {
            Object targetInstance = null;
            String dataStr = base.getData();
            try {
                // isArray selects parseArray, which yields a List of cls; otherwise a single cls
                // instance is built from the same data text.
                if (isArray) {
                    targetInstance = JSON.parseArray(dataStr, cls);
                } else {
                    targetInstance = JSON.parseObject(dataStr, cls);
                }
            } catch (Exception e) {
                ThreadScheduler.runOnMainThreadAsync(() -> cb.onNetComplete(new ResultEntity("服务器数据畸形")));
                Logger.e("Json解析出错(内容)，Reason：" + e.getMessage());
                return;
            }
            // The lambda needs an effectively final variable, so the result is copied after the
            // try block.
            final Object instance = targetInstance;
            ThreadScheduler.runOnMainThreadAsync(() -> cb.onNetComplete(new ResultEntity(instance)));
        }
    }

    /**
     * Values are appended by toString without URL encoding, in the map's iteration order; for
     * example "/p" with {a=1, b=x} gives "/p?a=1&b=x".
     */
    private static String getRequestGetUrl(String url, Map<String, Object> param) {
        if (param != null && !param.isEmpty()) {
            StringBuilder sb = new StringBuilder(url);
            boolean isFirst = true;
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                if (isFirst) {
                    sb.append("?");
                    isFirst = false;
                } else {
                    sb.append("&");
                }
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
            url = sb.toString();
        }
        return url;
    }

    /**
     * A plain GET with no encryption or envelope parsing; the caller's callback runs on OkHttp's
     * thread, not the main thread.
     */
    public static void downloadAsyn(String url, okhttp3.Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = getClient().newCall(request);
        call.enqueue(callback);
    }

    /**
     * Returns null when the file bytes are null; Base64.DEFAULT inserts line breaks into long
     * output.
     */
    static String file2Base64String(String filePath) {
        byte[] binary = FileUtil.getFileBytes(filePath);
        return binary == null ? null : Base64.encodeToString(binary, Base64.DEFAULT);
    }

}
