package com.selnomex.jdb.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.bean.UserEntity;
import com.selnomex.jdb.user.net.NetUtil;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start and the tests: the backend replacement on loopback, the main
 * looper turned while the network answers, and what a screen shows.
 */
public class AppHost {
    public static BackendServer server;

    /** Starts the backend replacement once and points the app's settings at it. */
    public static BackendServer backend() {
        if (server == null) {
            server = BackendServer.start();
            System.setProperty("jdb.base.url", server.getBaseUrl());
            System.setProperty("jdb.geocoder.url", server.getGeocoderUrl());
        }
        return server;
    }

    private static int sPhones = 0;

    /** A phone number no test has used yet in this run. */
    public static String newPhone() {
        return String.format("139%08d", ++sPhones);
    }

    /** A user the backend knows, signed in on this app as LoginActivity leaves it. */
    public static UserEntity signedIn(String phone, String password) {
        JSONObject user = new JSONObject();
        user.put("userName", phone);
        user.put("passWord", password);
        user.put("nickName", "用户" + phone.substring(7));
        user.put("picUrl", "");
        synchronized (backend()) {
            server.users.put(phone, user);
        }
        UserEntity entity = new UserEntity();
        entity.setUserName(phone);
        entity.setNickName(user.getString("nickName"));
        entity.setPicUrl("");
        SharedPreUtil.saveUser(entity);
        return entity;
    }

    /** Launches the activity that the given one last started, as the host would. */
    public static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the main looper and advances its clock by the given time, so that posts and delayed
     * work run; real time passes while HTTP calls are still answering (the first ones of a run
     * can be slow), at least 50 ms and at most 15 s.
     */
    public static void settle(long millis) {
        long start = System.currentTimeMillis();
        Dispatcher http = NetUtil.getClient().dispatcher();
        for (long clock = 0; ; clock += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            long elapsed = System.currentTimeMillis() - start;
            boolean waiting = elapsed < 50 || http.runningCallsCount() > 0 && elapsed < 15000;
            if (!waiting && clock >= millis) {
                return;
            }
            if (waiting) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** Clicks the view, then moves the clock past SingleClickListener's interval. */
    public static void tap(View v) {
        if (!v.performClick()) {
            throw new AssertionError("not clickable: " + v);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Turns the main looper until the condition holds, at most 15 s. */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            settle(100);
        }
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first shown view under v that shows the text, or null. */
    public static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
