// Stands in for the app's backend server (/appraisal/mpi/..., static files) and the map geocoder (/ws/geocoder/v1/).
package com.selnomex.jdb.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selnomex.jdb.user.util.security.DesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * 内存中的后台服务与地理编码服务。接口协议同 NetUtil：POST {"params":"<密文>"}，整个应答为
 * {"success","msg","data"} 的密文，data 总是字符串；getCode 为 GET，应答明文。状态都在公开字段里。
 */
public class BackendServer {
    static final String API = "/appraisal/mpi/";
    static final String[] ITEM = {"id", "name", "picUrl", "labels", "userName", "viewNum", "jdNum", "askNum", "permit"};
    static final String[] DETAIL = {"id", "name", "picUrl", "labels", "userName", "viewNum", "jdNum", "askNum", "permit",
            "info", "companyInfos", "companyHonors", "companyLocs"};

    /** seed.json：cities, ads, app, patch, types, organizations */
    public final JSONObject seed;
    /** 机构 id → 机构（seed 中的记录，详情请求会增加 viewNum） */
    public final Map<String, JSONObject> organizations = new LinkedHashMap<>();
    /** 手机号 → {userName, passWord, nickName, picUrl} */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** 手机号 → 最近一次下发的验证码 */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** 地址 id → {id, userName, nickName, phone, address, enabel} */
    public final Map<String, JSONObject> addresses = new LinkedHashMap<>();
    /** userName → 订单（按下单先后） */
    public final Map<String, List<JSONObject>> orders = new HashMap<>();
    /** 意见反馈与错误日志：请求参数加 createDate */
    public final List<JSONObject> suggestions = new ArrayList<>();
    public final List<JSONObject> errorLogs = new ArrayList<>();
    /** userName → (pushId → state) */
    public final Map<String, Map<String, String>> pushStates = new HashMap<>();
    /** 上传的头像：相对路径 → 图片字节 */
    public final Map<String, byte[]> uploads = new HashMap<>();

    private final HttpServer mServer;
    private final Random mRandom = new Random();
    private int mAddrSeq;
    private int mOrderSeq;
    private int mUploadSeq;

    /** 失败应答，msg 即提示文字 */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        }
        for (Object o : seed.getJSONArray("organizations")) {
            organizations.put(((JSONObject) o).getString("id"), (JSONObject) o);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
    }

    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer();
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String getGeocoderUrl() {
        return getBaseUrl() + "/ws/geocoder/v1/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            // No key parameter is read or checked here, whereas the real geocoding service rejects
            // requests that lack a valid key.
            if (path.startsWith("/ws/geocoder/v1")) {
                out = bytes(geocode(query(ex)));
            } else if (path.equals(API + "common/getCode")) {
                out = bytes(envelope(() -> getCode(query(ex))));
            } else if (path.startsWith(API)) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                out = bytes(DesCipher.encrypt(envelope(() -> api(path.substring(API.length()), params(body)))));
                type = "text/plain; charset=utf-8";
            } else if ((out = file(path.substring(1))) != null) {
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                        : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
            } else {
                status = 404;
                out = bytes(envelope(() -> {
                    throw new Fail("资源不存在");
                }));
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = bytes("{\"success\":false,\"msg\":\"服务器错误\",\"data\":\"\"}");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** data 为字符串原样放入，其余转成 JSON 文本 */
    private static String envelope(Supplier<Object> action) {
        JSONObject o = new JSONObject(true);
        try {
            Object data = action.get();
            o.put("success", true);
            o.put("msg", "");
            o.put("data", data instanceof String ? data
                    : JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect));
        } catch (Fail e) {
            o.put("success", false);
            o.put("msg", e.getMessage());
            o.put("data", "");
        } catch (RuntimeException e) {
            e.printStackTrace();
            o.put("success", false);
            o.put("msg", "服务器错误");
            o.put("data", "");
        }
        return o.toJSONString();
    }

    private static JSONObject params(String body) {
        try {
            String cipher = JSON.parseObject(body).getString("params");
            JSONObject p = cipher == null || cipher.isEmpty() ? null : JSON.parseObject(DesCipher.decrypt(cipher));
            return p == null ? new JSONObject() : p;
        } catch (Exception e) {
            throw new Fail("参数解析失败");
        }
    }

    private Object api(String path, JSONObject p) {
        switch (path) {
            case "user/login": {
                JSONObject u = user(s(p, "userName"));
                if (!u.getString("passWord").equals(s(p, "passWord"))) throw new Fail("密码错误");
                return pick(u, "userName", "nickName", "picUrl");
            }
            case "user/register": {
                String name = need(p, "userName");
                if (users.containsKey(name)) throw new Fail("该手机号已注册");
                if (!s(p, "code").equals(smsCodes.get(name))) throw new Fail("验证码错误");
                JSONObject u = new JSONObject(true);
                u.put("userName", name);
                u.put("passWord", need(p, "passWord"));
                u.put("nickName", "用户" + name.substring(Math.max(0, name.length() - 4)));
                u.put("picUrl", "");
                users.put(name, u);
                return pick(u, "userName", "nickName", "picUrl");
            }
            case "company/getPassWord":
                if (!s(p, "code").equals(smsCodes.get(s(p, "userName")))) throw new Fail("验证码错误");
                user(s(p, "userName")).put("passWord", need(p, "passWord"));
                return "";
            case "company/updatePassWord": {
                JSONObject u = user(s(p, "userName"));
                if (!u.getString("passWord").equals(s(p, "oldPassWord"))) throw new Fail("原密码错误");
                u.put("passWord", need(p, "newPassWord"));
                return "";
            }
            case "company/addSuggestion":
                need(p, "content");
                p.put("createDate", now("yyyy-MM-dd HH:mm:ss"));
                suggestions.add(p);
                return "";
            case "company/saveErrorInfo":
                p.put("createDate", now("yyyy-MM-dd HH:mm:ss"));
                errorLogs.add(p);
                return "";
            case "user/getIndexInfo": {
                String city = city(s(p, "city"));
                List<JSONObject> list = orgs(o -> o.getBooleanValue("home") && inCity(o, city));
                JSONObject r = new JSONObject(true);
                r.put("ads", ads());
                r.put("companys", items(list.isEmpty() ? orgs(o -> o.getBooleanValue("recommended")) : list));
                return r;
            }
            case "user/getInfoByKindName": {
                JSONObject t = seed.getJSONObject("types").getJSONObject(s(p, "name"));
                if (t == null) throw new Fail("分类不存在");
                JSONObject r = new JSONObject(true);
                r.putAll(t);
                JSONArray videos = new JSONArray();
                for (Object o : t.getJSONArray("sampleVideos")) {
                    JSONObject v = new JSONObject(true);
                    v.putAll((JSONObject) o);
                    v.put("url", abs(v.getString("url")));
                    videos.add(v);
                }
                r.put("sampleVideos", videos);
                return r;
            }
            case "user/getCompanyInfo": {
                JSONObject o = org(s(p, "id"));
                o.put("viewNum", String.valueOf(o.getIntValue("viewNum") + 1));
                return pick(o, DETAIL);
            }
            case "user/preparOrder":
                return pick(org(s(p, "companyId")), "companyAddress", "minus", "samplingTypes", "kinds");
            case "user/saveOrder":
                return saveOrder(p);
            case "user/getCompanyList": {
                String city = city(s(p, "city")), name = s(p, "name").toLowerCase();
                return page(items(orgs(o -> inCity(o, city) && o.getString("name").toLowerCase().contains(name))), p);
            }
            case "user/getRecommendCompany":
                return items(orgs(o -> o.getBooleanValue("recommended")));
            case "user/getAddressByUserName":
                return addrs(s(p, "userName"));
            case "user/saveAddress": {
                String name = s(p, "userName"), id = s(p, "id");
                user(name);
                JSONObject a;
                boolean first = addrs(name).isEmpty();
                if (id.isEmpty()) {
                    id = String.valueOf(++mAddrSeq);
                    a = new JSONObject(true);
                    a.put("id", id);
                    a.put("userName", name);
                    a.put("enabel", "0");
                    addresses.put(id, a);
                } else {
                    a = addr(id, name);
                }
                a.put("nickName", s(p, "nickName"));
                a.put("phone", s(p, "phone"));
                a.put("address", s(p, "address"));
                if (first || "1".equals(s(p, "enabel"))) setDefault(a);
                return id;
            }
            case "user/deleteAddress": {
                JSONObject a = addresses.remove(s(p, "id"));
                if (a == null) throw new Fail("地址不存在");
                List<JSONObject> rest = addrs(a.getString("userName"));
                if ("1".equals(a.getString("enabel")) && !rest.isEmpty()) setDefault(rest.get(0));
                return "";
            }
            case "user/setAddressDefalut":
                setDefault(addr(s(p, "id"), s(p, "userName")));
                return "";
            case "user/getOrderList": {
                List<JSONObject> list = new ArrayList<>(orders.getOrDefault(s(p, "userName"), List.of()));
                Collections.reverse(list);
                return page(list, p);
            }
            case "appVersion/checkAppUpdate": {
                JSONObject app = seed.getJSONObject("app"), patch = seed.getJSONObject("patch");
                long since;
                try {
                    since = Long.parseLong(s(p, "updateDate"));
                } catch (NumberFormatException e) {
                    since = 0;
                }
                JSONObject r = new JSONObject(true);
                r.put("patchUrl", patch.getLongValue("time") > since ? patch.getString("url") : "");
                r.put("url", app.getIntValue("versionCode") > p.getIntValue("versionNo") ? app.getString("url") : "");
                r.put("versionNo", app.getString("versionCode"));
                r.put("forceUpdate", false);
                return r;
            }
            case "pushMsg/isRead": {
                Map<String, String> states = pushStates.computeIfAbsent(s(p, "userName"), k -> new HashMap<>());
                JSONArray ids = p.getJSONArray("pushIds");
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    states.put(ids.getString(i), s(p, "state"));
                }
                return "";
            }
            case "user/updateUserInfo": {
                String name = s(p, "userName");
                JSONObject u = user(name);
                String pic = s(p, "picUrl").replaceAll("\\s", "");
                if (!pic.isEmpty()) {
                    byte[] image;
                    try {
                        image = Base64.getDecoder().decode(pic);
                    } catch (IllegalArgumentException e) {
                        image = new byte[0];
                    }
                    if (image.length == 0) throw new Fail("图片解析失败");
                    String type = s(p, "type").isEmpty() ? "jpg" : s(p, "type");
                    String file = "upload/avatar/" + name + "_" + (++mUploadSeq) + "." + type;
                    uploads.put(file, image);
                    u.put("picUrl", file);
                }
                if (!s(p, "nickName").isEmpty()) u.put("nickName", s(p, "nickName"));
                return u.getString("picUrl");
            }
            default:
                throw new Fail("接口不存在");
        }
    }

    private String getCode(Map<String, String> q) {
        String phone = q.getOrDefault("phone", "").trim();
        if (phone.isEmpty()) throw new Fail("手机号不能为空");
        boolean registered = users.containsKey(phone);
        if ("1".equals(q.get("isCheck"))) {
            if (!registered) throw new Fail("该手机号未注册");
        } else if (registered) {
            throw new Fail("该手机号已注册");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    private String saveOrder(JSONObject p) {
        JSONObject u = user(s(p, "userName"));
        JSONObject o = org(s(p, "companyId"));
        JSONObject a = addr(s(p, "addressId"), u.getString("userName"));
        JSONObject kind = find(o.getJSONArray("kinds"), "name", s(p, "appraisalType"));
        if (kind == null) throw new Fail("鉴定类型无效");
        JSONObject time = find(kind.getJSONArray("appraisalDates"), "workDateNum", s(p, "appraisalTime"));
        if (time == null) throw new Fail("鉴定时间无效");
        int num = Math.max(1, p.getIntValue("sampleNum"));
        BigDecimal price = new BigDecimal(kind.getString("price"));
        String pay = money(s(p, "payMoney"),
                price.multiply(BigDecimal.valueOf(num)).add(new BigDecimal(time.getString("money"))));

        JSONObject r = new JSONObject(true);
        r.put("orderNo", now("yyyyMMddHHmmss") + String.format("%04d", ++mOrderSeq));
        r.put("orderType", "2");
        r.put("formatOrderType", "待取样");
        r.put("createDate", now("yyyy-MM-dd HH:mm"));
        r.put("userName", u.getString("userName"));
        r.put("companyId", o.getString("id"));
        r.put("companyName", o.getString("name"));
        r.put("companyPicUrl", o.getString("picUrl"));
        r.put("companyPhone", o.getString("phone"));
        r.put("addressId", a.getString("id"));
        r.put("nickName", a.getString("nickName"));
        r.put("phone", a.getString("phone"));
        r.put("address", a.getString("address"));
        r.put("zipCode", "");
        r.put("appraisalType", kind.getString("name"));
        r.put("samplingType", s(p, "samplingType"));
        r.put("appraisalTime", time.getString("workDateNum"));
        r.put("sampleMoney", money(kind.getString("price"), price));
        r.put("sampleNum", String.valueOf(num));
        r.put("payMoney", pay);
        r.put("totalMoney", money(s(p, "totalMoney"), new BigDecimal(pay)));
        r.put("payType", s(p, "payType"));
        r.put("payPlatform", s(p, "payPlatform"));
        orders.computeIfAbsent(u.getString("userName"), k -> new ArrayList<>()).add(r);
        return r.getString("orderNo");
    }

    /** 地理编码：location=lat,lng 取最近的城市（无法解析时应答 status 310），address=城市名 取其坐标，未知时取第一个城市 */
    private String geocode(Map<String, String> q) {
        JSONArray cities = seed.getJSONArray("cities");
        JSONObject c = cities.getJSONObject(0);
        String location = q.get("location"), address = q.get("address");
        // Unlike the real reverse geocoder, which resolves the exact point, a location is snapped
        // to the nearest seeded city. Distance is squared degrees with the longitude difference
        // scaled by cos(lat). For example, at lat 30, cos is about 0.87, so one degree of
        // longitude counts as about 0.87 of a degree of latitude. A missing comma or a bad number
        // throws and ends in the 310 reply.
        if (location != null) {
            try {
                String[] ll = location.split(",");
                double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
                double best = Double.MAX_VALUE, cos = Math.cos(Math.toRadians(lat));
                for (int i = 0; i < cities.size(); i++) {
                    JSONObject it = cities.getJSONObject(i);
                    double dy = it.getDoubleValue("lat") - lat, dx = (it.getDoubleValue("lng") - lng) * cos;
                    if (dx * dx + dy * dy < best) {
                        best = dx * dx + dy * dy;
                        c = it;
                    }
                }
            } catch (RuntimeException e) {
                // 坐标无法解析时同真实服务：错误状态，没有 result
                return "{\"status\":310,\"message\":\"请求参数信息有误\"}";
            }
        } else if (address != null) {
            // This is a prefix match on seeded city names, not real address geocoding. The loop
            // keeps scanning after a hit, so when several names prefix the address, the last one
            // in seed order wins.
            for (int i = 0; i < cities.size(); i++) {
                if (address.trim().startsWith(cities.getJSONObject(i).getString("name"))) c = cities.getJSONObject(i);
            }
        }
        // The reply carries only the city's coordinates, province and name, whereas the real
        // service also returns fields such as the formatted address and district and street
        // components.
        JSONObject result = new JSONObject(true);
        result.put("location", pick(c, "lat", "lng"));
        JSONObject component = new JSONObject(true);
        component.put("province", c.getString("province"));
        component.put("city", c.getString("name"));
        result.put("address_component", component);
        JSONObject r = new JSONObject(true);
        r.put("status", 0);
        r.put("message", "query ok");
        r.put("result", result);
        return r.toJSONString();
    }

    /** 静态文件：files/... 来自类路径，upload/... 为上传的头像 */
    private byte[] file(String path) throws IOException {
        if (uploads.containsKey(path)) return uploads.get(path);
        if (!path.startsWith("files/") || path.contains("..")) return null;
        try (InputStream in = BackendServer.class.getResourceAsStream("/" + path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private JSONObject user(String name) {
        JSONObject u = users.get(name);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    private JSONObject org(String id) {
        JSONObject o = organizations.get(id);
        if (o == null) throw new Fail("机构不存在");
        return o;
    }

    /** 属于 userName 的地址，否则失败 */
    private JSONObject addr(String id, String userName) {
        JSONObject a = addresses.get(id);
        if (a == null || !a.getString("userName").equals(userName)) throw new Fail("地址不存在");
        return a;
    }

    private List<JSONObject> addrs(String userName) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : addresses.values()) {
            if (a.getString("userName").equals(userName)) list.add(a);
        }
        return list;
    }

    /** 每个用户只有一个默认地址 */
    private void setDefault(JSONObject a) {
        for (JSONObject other : addrs(a.getString("userName"))) {
            other.put("enabel", "0");
        }
        a.put("enabel", "1");
    }

    private List<JSONObject> orgs(Predicate<JSONObject> filter) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : organizations.values()) {
            if (filter.test(o)) list.add(o);
        }
        return list;
    }

    private static List<JSONObject> items(List<JSONObject> orgs) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orgs) {
            list.add(pick(o, ITEM));
        }
        return list;
    }

    private List<JSONObject> ads() {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : seed.getJSONArray("ads")) {
            JSONObject ad = new JSONObject(true);
            ad.putAll((JSONObject) o);
            if ("0".equals(ad.getString("adType"))) ad.put("clickUrl", abs(ad.getString("clickUrl")));
            list.add(ad);
        }
        return list;
    }

    /** page 从 "1" 开始，"0" 也算第一页；size 默认 15 */
    private static List<JSONObject> page(List<JSONObject> list, JSONObject p) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(s(p, "page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int size = p.getIntValue("size") > 0 ? p.getIntValue("size") : 15;
        int from = (int) Math.min(list.size(), (long) (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static JSONObject pick(JSONObject src, String... keys) {
        JSONObject r = new JSONObject(true);
        for (String k : keys) {
            if (src.containsKey(k)) r.put(k, src.get(k));
        }
        return r;
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (value.equals(list.getJSONObject(i).getString(key))) return list.getJSONObject(i);
        }
        return null;
    }

    /** 城市名去空白和结尾的“市” */
    private static String city(String name) {
        String c = name.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1).trim() : c;
    }

    private static boolean inCity(JSONObject org, String city) {
        return city.isEmpty() || city(org.getString("city")).equals(city);
    }

    /** 金额文本规范化（"300.0" → "300"，"1.0E7" → "10000000"），无法解析时用 fallback */
    private static String money(String text, BigDecimal fallback) {
        BigDecimal v;
        try {
            v = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            v = fallback;
        }
        return v.stripTrailingZeros().toPlainString();
    }

    private String abs(String path) {
        return path == null || path.startsWith("http") ? path : getBaseUrl() + "/" + path;
    }

    private static String s(JSONObject p, String key) {
        String v = p.getString(key);
        return v == null ? "" : v;
    }

    private static String need(JSONObject p, String key) {
        if (s(p, key).trim().isEmpty()) throw new Fail("参数不完整");
        return s(p, key);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
