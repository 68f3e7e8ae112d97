/*
 * Turns device location fixes or a city name into a CityEntity through an HTTP geocoding service.
 * getLocation registers a LocationCallback with the system location manager, and each fix flows
 * through onLocationChanged into getProvinceByPoint. getProvinceByPoint reverse-geocodes the
 * coordinates and hands the result to onLocationGetted on the main thread. getPointByCityName
 * first forward-geocodes a city name to coordinates and then takes the same path. The static
 * Location_City is shared by all callers: once a city has been parsed, later reverse lookups
 * answer from it without a request.
 */
package com.selnomex.jdb.user.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.bean.CityEntity;
import com.selnomex.jdb.user.net.NetUtil;
import com.selnomex.jdb.user.util.Logger;
import com.selnomex.jdb.user.util.StringUtil;
import com.selnomex.jdb.user.util.ToastUtil;
import com.selnomex.jdb.user.util.multithread.ThreadScheduler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
    private Context mContext;
    private LocationManager mLocationManager;
    /**
     * Set by getLocation only after its permission check passes, and read by removeUpdate; a later
     * getLocation call overwrites it, so only the latest listener can be removed.
     */
    private LocationCallback mCallback;

    /**
     * The base URL can be overridden by the jdb.geocoder.url system property; both lookups append
     * their query string to it.
     */
    private static final String GEOCODER_URL = System.getProperty("jdb.geocoder.url", "http://apis.map.qq.com/ws/geocoder/v1/");

    // 已解析出的定位城市，有值时直接返回，不再请求接口
    public static String Location_City = null;

    public LocationHelper(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void removeUpdate() {
        if (mCallback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android M and later, removal runs only while both location permissions are
                // still granted; otherwise the listener stays registered.
                if (mContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && mContext.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mLocationManager.removeUpdates(mCallback);
                }
            } else {
                mLocationManager.removeUpdates(mCallback);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getLocation(final LocationCallback callback) {
        if (callback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If either permission is missing, the call ends with a toast before mCallback is
                // set, so removeUpdate will not touch this callback.
                if (mContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || mContext.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.toastMsg(mContext, "无法定位，请打开定位权限");
                    return;
                }

                // The network provider is preferred and GPS is used only when no network provider
                // exists. A minimum time and distance of 0 ask for every fix, and each fix starts
                // a geocoding lookup. With neither provider, nothing is registered.
                if (mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, callback);
                } else if (mLocationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, callback);
                }

            } else {
                // Below M no runtime permission check is made, and the same provider choice
                // applies.
                if (mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, callback);
                } else if (mLocationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, callback);
                }

            }

            // Stored even when no provider was found, so a later removeUpdate still tries to
            // remove it.
            mCallback = callback;
        }
    }

    public static void getProvinceByPoint(final String lat, final String lon, final LocationCallback callback) {
        // A cached city answers at once, ignoring lat and lon, and the entity carries no province.
        if (!TextUtils.isEmpty(Location_City)) {
            CityEntity city = new CityEntity();
            city.setName(Location_City);
            ThreadScheduler.runOnMainThreadAsync(() -> callback.onLocationGetted(city));
        } else {
            // Coordinates go latitude first: lat "39.9" and lon "116.4" give location=39.9,116.4.
            String url = GEOCODER_URL + "?output=json&key=" + getTencentKey()
                    + "&location="
                    + lat + "," + lon;
            Logger.e("url:" + url);
            Call call = NetUtil.getClient().newCall(new Request.Builder().url(url).get().build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure reports null on the main thread, as the parse failure path
                    // does.
                    ThreadScheduler.runOnMainThreadAsync(() -> callback.onLocationGetted(null));
                    Logger.e("获取经纬度失败：" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read as one string on okhttp's callback thread; an error status
                    // also reaches this method, and its body is parsed the same way.
                    String resStr = response.body().string();
                    Logger.e("resStr:" + resStr);
                    try {
                        // City and province are expected under result.address_component; a missing
                        // level or key throws JSONException.
                        JSONObject addressComponent = new JSONObject(resStr).getJSONObject("result").getJSONObject("address_component");
                        // The city is cached before the province is read. If the province is
                        // missing, the call in the catch block answers from this cache; with no
                        // city cached (an error status has no result) the callback gets null.
                        Location_City = addressComponent.getString("city");
                        CityEntity city = new CityEntity();
                        city.setName(Location_City);
                        city.setProvince(addressComponent.getString("province"));
                        ThreadScheduler.runOnMainThreadAsync(() -> callback.onLocationGetted(city));
                    } catch (JSONException e) {
                        if (TextUtils.isEmpty(Location_City)) {
                            ThreadScheduler.runOnMainThreadAsync(() -> callback.onLocationGetted(null));
                        } else {
                            getProvinceByPoint(lat, lon, callback);
                        }
                        Logger.e("解析经纬度失败：" + e.getMessage());
                    }
                }
            });
        }
    }

    public static void getPointByCityName(final String city, final LocationCallback callback) {
        // An empty city name answers null directly on the caller's thread, not through the
        // main-thread scheduler; with a null callback nothing else happens.
        if (StringUtil.isNullOrEmpty(city)) {
            if (callback != null) {
                callback.onLocationGetted(null);
            }
            return;
        }

        if (callback != null) {

            // The city name is appended to the query as given.
            String url = GEOCODER_URL + "?output=json&key=" + getTencentKey()
                    + "&address="
                    + city;
            Logger.e("url:" + url);
            Call call = NetUtil.getClient().newCall(new Request.Builder().url(url).get().build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ThreadScheduler.runOnMainThreadAsync(() -> callback.onLocationGetted(null));
                    Logger.e("获取经纬度失败：" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resStr = response.body().string();
                    Logger.e("resStr:" + resStr);
                    String lat, lon;
                    try {
                        // Forward geocoding yields result.location, whose lat and lng are read as
                        // strings.
                        JSONObject location = new JSONObject(resStr).getJSONObject("result").getJSONObject("location");
                        lat = location.getString("lat");
                        lon = location.getString("lng");
                    } catch (JSONException e) {
                        ThreadScheduler.runOnMainThreadAsync(() -> callback.onLocationGetted(null));
                        Logger.e("解析经纬度失败：" + e.getMessage());
                        return;
                    }
                    // The coordinates then go through reverse geocoding, so the callback gets a
                    // CityEntity with a province, or the cached Location_City if one is already
                    // set.
                    getProvinceByPoint(lat, lon, callback);
                }
            });
        }
    }

    /**
     * Returns a fixed string that every geocoder request sends as its key parameter.
     */
    public static final String getTencentKey() {
        return "YOUR_TENCENT_MAP_KEY";
    }

    public static String getBaiduDevKey() {
        // Reads the key from a meta-data entry of this app's manifest through the App instance's
        // package manager. Returns null if the package lookup fails, there is no meta-data, or the
        // entry is absent.
        Context context = App.getInstance();
        String key = null;
        ApplicationInfo info;
        PackageManager packageManager = context.getPackageManager();
        try {
            info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = null;
            if (info != null && info.metaData != null) {
                value = info.metaData.get("com.baidu.lbsapi.API_KEY");
            }
            if (value == null) {
                return key;
            }
            key = value.toString();
            // 去掉所有空白字符
            if (!StringUtil.isNullOrEmpty(key)) {
                // For example " ab c\n" becomes "abc".
                key = key.replaceAll("[\\s]", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            return key;
        }
        return key;
    }

    /**
     * Each location fix becomes string coordinates for getProvinceByPoint. Subclasses only
     * implement onLocationGetted, which receives null when a lookup fails.
     */
    public static abstract class LocationCallback implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // String concatenation gives the double's decimal text, so 39.9 becomes "39.9".
            String lat = "" + location.getLatitude();
            String lon = "" + location.getLongitude();

            getProvinceByPoint(lat, lon, this);
        }

        /**
         * Provider status and enable/disable events are ignored; only fixes reach subclasses.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        /**
         * Called on the main thread for every geocoding outcome, except the empty-name case of
         * getPointByCityName, which calls it directly on the caller's thread.
         */
        public abstract void onLocationGetted(CityEntity city);
    }
}
