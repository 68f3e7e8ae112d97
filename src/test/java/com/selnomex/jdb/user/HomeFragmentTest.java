/*
 * Exercises the home tab of MainActivity: its ad banner pager, the category tiles, the banner's
 * auto-play thread and pull-to-refresh, all against AppHost's backend. Some tests swap out the
 * backend's seeded ads. home saves a city before creating the activity, so the start does not stop
 * at the city picker. Tests that edit server.seed restore the old ads in finally under the
 * server's lock, because later tests use the same server object.
 */
package com.selnomex.jdb.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.bean.CityEntity;
import com.selnomex.jdb.user.bean.OrganizationItemEntity;
import com.selnomex.jdb.user.ui.CitySelectActivity;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.ui.WebViewActivity;
import com.selnomex.jdb.user.ui.organization.DetailActivity;
import com.selnomex.jdb.user.ui.organization.ListActivity;
import com.selnomex.jdb.user.ui.organization.TypeActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.widget.AutoPlayViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static MainActivity home(String city) {
        // Saving a city before creation keeps the first start from opening the city picker. The
        // refresh test shows what happens when no city is saved.
        SharedPreUtil.saveCity(new CityEntity(city, ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(1500);
        return main;
    }

    /** Taps the pager's page for the given ad and returns what it started. */
    private static Intent tapAd(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.ad_pager);
        // Every caller expects two pages, either the two seeded ads or the two bundled banners.
        // This count check guards the index used on the next line.
        assertEquals(2, pager.getAdapter().getCount());
        // The index is a child position of the pager, so this relies on both pages having been
        // laid out as children.
        pager.getChildAt(index).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void bannersShowTheServersAdsAndTilesOpenTheirCategory() {
        BackendServer server = AppHost.backend();
        MainActivity main = home("北京");
        // The Beijing organization appears only if the home list loaded for the saved city.
        assertTrue(AppHost.texts(main).contains("北京澹宁DNA鉴定中心"));

        Intent web = tapAd(main, 0);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // An ad that points to a page opens WebViewActivity with the server's base URL prefixed to
        // the ad's relative path, and with the ad title as the second extra.
        assertEquals(server.getBaseUrl() + "/files/ad/guide.html", web.getStringExtra("howard_jdb_key_normal0"));
        assertEquals("鉴定须知", web.getStringExtra("howard_jdb_key_normal1"));
        Intent org = tapAd(main, 1);
        // An ad that points to an organization opens its detail, passing an item that holds id 1.
        assertEquals(DetailActivity.class.getName(), org.getComponent().getClassName());
        assertEquals("1", ((OrganizationItemEntity) org.getSerializableExtra("howard_jdb_key_normal")).getId());

        main.findViewById(R.id.jd_type_dna).performClick();
        Intent type = shadowOf(main).getNextStartedActivity();
        assertEquals(TypeActivity.class.getName(), type.getComponent().getClassName());
        // The DNA tile passes its category name as the only extra.
        assertEquals("亲缘鉴定", type.getStringExtra("howard_jdb_key_normal"));
    }

    /** The banners' timer threads that are running. */
    private static Set<Thread> timers() {
        // Threads are matched by a class name that starts with AutoPlayViewPager$, which means
        // nested or anonymous Thread subclasses of it. A timer running as a plain Thread would not
        // be counted.
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(AutoPlayViewPager.class.getName() + "$")) {
                timers.add(t);
            }
        }
        return timers;
    }

    @Test
    public void closingTheHomeEndsTheBannerTimer() throws Exception {
        AppHost.backend();
        // Threads already running, for example from earlier tests in the same JVM, are subtracted
        // so that only this activity's new timer remains.
        Set<Thread> before = timers();
        SharedPreUtil.saveCity(new CityEntity("北京", ""));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle(500);
        Set<Thread> timer = timers();
        timer.removeAll(before);
        // Starting one home screen must start exactly one timer thread.
        assertEquals(1, timer.size());
        home.pause().stop().destroy();
        Thread t = timer.iterator().next();
        // join waits at most 6 s. If the thread has not ended after destroy within that time,
        // isAlive stays true and the test fails.
        t.join(6000);
        assertFalse(t.isAlive());
    }

    @Test
    public void pullRefreshWithoutCityOrWithFewerAds() throws Exception {
        BackendServer server = AppHost.backend();
        // the city picker of the first start is left without a city
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved city, the first start opens the picker. Answering the picker with
        // RESULT_CANCELED leaves the app without a city.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        pull(main);
        // Pulling to refresh with no city opens the picker again.
        assertEquals(CitySelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main = home("北京");
        JSONArray ads;
        synchronized (server) {
            ads = server.seed.getJSONArray("ads");
            // subList(1, 2) keeps only the second ad, so the refreshed pager must shrink from two
            // pages to one.
            server.seed.put("ads", new JSONArray(ads.subList(1, 2)));
        }
        try {
            pull(main);
            AppHost.settle(1500);
            ViewPager pager = (ViewPager) main.findViewById(R.id.ad_pager);
            assertEquals(1, pager.getAdapter().getCount());
            // The child count is checked as well, so the view of the old second page must actually
            // be removed, not just dropped from the adapter count.
            assertEquals(1, pager.getChildCount());
        } finally {
            synchronized (server) {
                server.seed.put("ads", ads);
            }
        }
    }

    /** Pulls the screen's refresh layout down, as the user's swipe does. */
    public static void pull(Activity activity) throws Exception {
        // The listener is read by reflection from SwipeRefreshLayout's private mListener field and
        // called directly, skipping the touch gesture. If the library renames that field,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.refresh))).onRefresh();
    }

    @Test
    public void withoutAdsTheBundledBannersOpenTheAgreementAndTheList() {
        BackendServer server = AppHost.backend();
        JSONArray ads;
        synchronized (server) {
            // The ads key stays present but holds an empty array, so this covers an empty list
            // rather than a missing field.
            ads = (JSONArray) server.seed.remove("ads");
            server.seed.put("ads", new JSONArray());
        }
        try {
            MainActivity main = home("上海");
            Intent agreement = tapAd(main, 0);
            // With no server ads, the app falls back to two bundled banners: the first opens the
            // agreement page from the assets and the second opens the organization list.
            assertEquals("file:///android_asset/protocol.html", agreement.getStringExtra("howard_jdb_key_normal0"));
            assertEquals("用户协议", agreement.getStringExtra("howard_jdb_key_normal1"));
            assertEquals(ListActivity.class.getName(), tapAd(main, 1).getComponent().getClassName());
        } finally {
            synchronized (server) {
                server.seed.put("ads", ads);
            }
        }
    }
}
