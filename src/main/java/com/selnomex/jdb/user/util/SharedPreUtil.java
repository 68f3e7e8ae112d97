/*
 * Persists small app values in one private preferences file: plain strings and booleans by key,
 * SMS codes with a save-time stamp, a city and a user stored as fastjson JSON, a login flag and a
 * notification switch. Each writer opens an editor, puts its entries and commits synchronously,
 * and each reader falls back to a default when a key is absent. The user record and the login flag
 * work together: saveUser sets the flag, clearUser only resets it, and getUser returns a user only
 * while the flag is set.
 */
package com.selnomex.jdb.user.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.bean.CityEntity;
import com.selnomex.jdb.user.bean.UserEntity;

public class SharedPreUtil
{
    
    /**
     * Name of the single preferences file that every method here reads and writes, so all keys
     * share one namespace.
     */
    private static String filename = "cookie";
    
    @SuppressLint("CommitPrefEdits")
    public static void putValue(Context ctx, String key, String value) {
        SharedPreferences share = ctx.getSharedPreferences(filename,
                Activity.MODE_PRIVATE);
        Editor editor = share.edit();
        // A null key skips the put, so the commit writes nothing.
        if (null != key) {
            editor.putString(key, value);
        }
        editor.commit();

        editor.clear();
    }
    
    public static String getValue(Context ctx, String key) {
        SharedPreferences share = ctx.getSharedPreferences(filename, Activity.MODE_PRIVATE);
        
        // An absent key yields the empty string rather than null, so callers should test for
        // emptiness.
        return share.getString(key, "");
    }
    
    
    /***
     * 用户JSON
     */
    private static final String USER_KEY = "user_json";
    
    /***
     * 是否登陆
     */
    private static final String USER_ISLOGIN = "user_islogin";

    /***
     * 用户名
     */
    private static final String USER_NAME = "user_name";
    
    /***
     * 推送消息开关
     */
    private static final String NOTIFY_STATE = "notify_state";

    public static void putBoolean(Context ctx, String key, boolean value) {
        SharedPreferences share = ctx.getSharedPreferences(filename,
                Activity.MODE_PRIVATE);
        Editor editor = share.edit();
        if (null != key) {
            editor.putBoolean(key, value);
        }
        editor.commit();
        editor.clear();
    }
    
    public static boolean getBoolean(Context ctx, String key) {
        SharedPreferences share = ctx.getSharedPreferences(filename, Activity.MODE_PRIVATE);
        
        // An absent key reads as false.
        return share.getBoolean(key, false);
    }

    public static void saveSmsCode(Context ctx, String key, String value) {
        SharedPreferences share = ctx.getSharedPreferences(filename,
                Activity.MODE_PRIVATE);
        Editor editor = share.edit();
        if (null != key) {
            // The save time goes under the key with "ts" appended; for key "reg" the stamp is
            // stored as "regts", which getSmsCode reads back.
            editor.putLong(key+"ts", System.currentTimeMillis());
            editor.putString(key, value);
        }
        editor.commit();
        editor.clear();
    }

    public static String getSmsCode(Context ctx, String key) {
        SharedPreferences share = ctx.getSharedPreferences(filename, Activity.MODE_PRIVATE);

        // Whole minutes since saving, truncated by integer division; a missing stamp defaults to
        // 0, giving a huge age, so the code reads as expired.
        long minutes = (System.currentTimeMillis() - share.getLong(key+"ts", 0)) / 1000 / 60;

        // A code is returned up to 28 whole minutes old: saved 28 min 59 s ago gives 28 and
        // returns it, while 29 minutes gives null.
        return minutes >28 ? null :  share.getString(key, null);
    }

    public static void saveCity(CityEntity city){
        // A null city leaves any stored city unchanged.
        if(city != null){
            putValue(App.getInstance(), "city_json", JSON.toJSONString(city));
        }
    }

    public static CityEntity getCity(){
        String cityJson = getValue(App.getInstance(), "city_json");
        // Empty or missing JSON yields null instead of being parsed.
        return StringUtil.isNullOrEmpty(cityJson) ? null : JSONObject.parseObject(cityJson, CityEntity.class);
    }

    public static void saveUser(UserEntity user)
    {
        // The one-argument form always marks the user as logged in.
        saveUser(user, true);
    }

	/***
	 * 保存用户
	 */
	public static void saveUser(UserEntity user, boolean isChangeLoginState)
	{
	    SharedPreferences share = App.getInstance().getSharedPreferences(filename, Activity.MODE_PRIVATE);
		Editor editor = share.edit();
		// A null user writes nothing, leaving any stored user and flag as they were.
		if (user != null)
		{
			editor.putString(USER_KEY, JSON.toJSONString(user));
            editor.putString(USER_NAME, user.getUserName());
            // When false, the stored user is replaced but the login flag keeps its previous value,
            // so updating details does not log in a logged-out user.
            if(isChangeLoginState) editor.putBoolean(USER_ISLOGIN, true);
			editor.commit();
			editor.clear();
		}
	}
	
	/***
	 * 获取用户
	 */
	public static UserEntity getUser(Context context)
	{
		UserEntity user = null;

		SharedPreferences share = context.getSharedPreferences(filename, Context.MODE_PRIVATE);

        // The stored JSON is ignored unless the login flag is true, so after clearUser this
        // returns null even though the JSON remains.
        if(share.getBoolean(USER_ISLOGIN, false)){
            String userjson = share.getString(USER_KEY, null);
            if (userjson != null)
            {
                user = JSON.parseObject(userjson, UserEntity.class);
            }
        }

		return user;
	}
	
	/***
	 * 移除用户
	 */
	public static void clearUser(Context context)
	{
		SharedPreferences share = context.getSharedPreferences(filename, Activity.MODE_PRIVATE);
		Editor editor = share.edit();
        // Only the flag is reset; the user JSON and user name stay stored, so getUserName still
        // returns the last saved name.
        editor.putBoolean(USER_ISLOGIN, false);
		editor.commit();
		editor.clear();
	}

   public static boolean getLoginState(Context context){
       // A null context falls back to the application instance.
       if(context == null) context = App.getInstance();
       SharedPreferences share = context.getSharedPreferences(filename, Activity.MODE_PRIVATE);
       return share.getBoolean(USER_ISLOGIN, false);
   }

    public static String getUserName(Context context){
        if(context == null) context = App.getInstance();
        SharedPreferences share = context.getSharedPreferences(filename, Activity.MODE_PRIVATE);
        return share.getString(USER_NAME, "");
    }


    /***
     * 存储推送消息开关
     */
    public static void saveNotifyState(Context context, boolean state)
    {
        SharedPreferences share = context.getSharedPreferences(filename, Activity.MODE_PRIVATE);
        Editor editor = share.edit();
        editor.putBoolean(NOTIFY_STATE, state);
        editor.commit();
        editor.clear();
    }

    /***
     * 获取推送消息开关
     */
    public static boolean getNotifyState(Context context){
        SharedPreferences share = context.getSharedPreferences(filename, Activity.MODE_PRIVATE);
        // Notifications count as on until a state has been saved.
        return share.getBoolean(NOTIFY_STATE, true);
    }
}
