/*
 * Robolectric tests of picking a city against the backend replacement. Each test starts from the
 * home screen with no saved city, which opens the city list. The tests cover the letter strip,
 * search by name or pinyin, choosing a hot city and seeing the home reload, locating through the
 * geocoder, and the geocoder failure path. AppHost runs the backend and turns the main looper
 * while HTTP answers. State shared across tests, the static LocationHelper.Location_City and
 * NetUtil's client, is reset or restored by the tests that touch it.
 */
package com.selnomex.jdb.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnomex.jdb.user.bean.CityEntity;
import com.selnomex.jdb.user.helper.LocationHelper;
import com.selnomex.jdb.user.net.NetUtil;
import com.selnomex.jdb.user.ui.CitySelectActivity;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CitySelectActivityTest {
    private MainActivity mMain;
    private CitySelectActivity mCity;

    /** No city saved: the home tab opens the city list. */
    @Before
    public void openFromHome() {
        // Starting the backend first sets the system properties that point the app at it before
        // any activity sends a request.
        AppHost.backend();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // follow launches the activity MainActivity started, here the city list.
        mCity = (CitySelectActivity) AppHost.follow(mMain);
        AppHost.settle(100);
    }

    @Test
    public void lettersJumpToTheirSectionAndSearchFindsByNameOrPinyin() {
        ListView all = (ListView) mCity.findViewById(R.id.all_list);
        View letters = mCity.findViewById(R.id.letter);
        // Entries run 定位 0, 热门 1, A 2, so entry 20 is S.
        touch(letters, 20); // "S"
        View first = all.getChildAt(0);
        // A first visible position above 1 means the list scrolled past the header rows.
        assertTrue(all.getFirstVisiblePosition() > 1);
        assertEquals("S", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        assertTrue(first.findViewById(R.id.item_title).isShown());
        // Entry 1 is 热门, expected to bring the list back to position 0.
        touch(letters, 1); // "热门" back to the header
        assertEquals(0, all.getFirstVisiblePosition());

        EditText search = (EditText) mCity.findViewById(R.id.search);
        RecyclerView result = (RecyclerView) mCity.findViewById(R.id.search_result_list);
        search.setText("fuzhou");
        AppHost.settle(100);
        assertEquals(View.GONE, all.getVisibility());
        // The pinyin "fuzhou" must match exactly two cities, the two shown in the next check.
        assertEquals(2, result.getAdapter().getItemCount());
        assertTrue(AppHost.texts(mCity).containsAll(java.util.Arrays.asList("福州", "抚州")));
        search.setText("州");
        // A single character matches by name, here more than 20 cities.
        assertTrue(result.getAdapter().getItemCount() > 20);
        search.setText("zzzz");
        assertEquals(View.GONE, result.getVisibility());
        // With no match the result list hides and the apology text shows.
        assertTrue(AppHost.texts(mCity).contains("抱歉，未找到相关位置，可修改后重试"));
        search.setText("");
        assertTrue(all.isShown() && letters.isShown());
    }

    @Test
    public void aPickedHotCityIsSavedAndTheHomeLoadsIt() {
        ViewGroup hots = (ViewGroup) mCity.findViewById(R.id.hots);
        // Hot cities are found by their text, not by position.
        for (int i = 0; i < hots.getChildCount(); i++) {
            if ("广州".contentEquals(((TextView) hots.getChildAt(i)).getText())) {
                hots.getChildAt(i).performClick();
            }
        }
        assertTrue(mCity.isFinishing());
        // Robolectric does not return a result to the caller by itself, so the result is handed to
        // MainActivity here.
        shadowOf(mMain).receiveResult(mCity.getIntent(), shadowOf(mCity).getResultCode(), shadowOf(mCity).getResultIntent());
        // 1.5 s gives the home page time to request and show the chosen city's listings.
        AppHost.settle(1500);

        assertEquals("广州", SharedPreUtil.getCity().getName());
        assertEquals("广州", ((TextView) mMain.findViewById(R.id.title_left_btn)).getText().toString());
        assertTrue(AppHost.texts(mMain).contains("广州云杉法医物证鉴定所"));
    }

    @Test
    public void locatesThroughTheGeocoderAndOffersTheCity() {
        // Location permissions are granted so the activity can ask for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Cleared so a city left by an earlier test cannot fill the label before the fix arrives.
        LocationHelper.Location_City = null;
        CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        TextView loc = (TextView) city.findViewById(R.id.loc);
        assertEquals("定位中...", loc.getText().toString());

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.16);
        here.setTime(System.currentTimeMillis());
        // The fix carries the current wall-clock and boot times.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) city.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);
        // Waits up to 20 rounds of 250 ms while the label still reads "定位中...".
        for (int i = 0; i < 20 && "定位中...".contentEquals(loc.getText()); i++) {
            AppHost.settle(250); // the fix, then the geocoder's answer
        }
        assertEquals("杭州", loc.getText().toString());

        loc.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        Intent data = shadowOf(city).getResultIntent();
        // The chosen city comes back under this extra key as a serialized CityEntity.
        assertEquals("杭州", ((CityEntity) data.getSerializableExtra("howard_jdb_key_normal")).getName());
    }

    /** An error status from the geocoder, or no network, reaches the callback once, with null. */
    @Test
    public void aFailedGeocoderLookupReachesTheCallbackWithNull() throws Exception {
        LocationHelper.Location_City = null;
        List<CityEntity> got = new ArrayList<>();
        LocationHelper.LocationCallback cb = new LocationHelper.LocationCallback() {
            @Override
            public void onLocationGetted(CityEntity location) {
                got.add(location);
            }
        };
        LocationHelper.getProvinceByPoint("", "", cb); // status 310, no result
        waitFor(got, 1);
        // NetUtil keeps its client in a static field, so a failing client can be swapped in by
        // reflection.
        Field client = NetUtil.class.getDeclaredField("mClient");
        client.setAccessible(true);
        OkHttpClient online = NetUtil.getClient();
        // An interceptor that always throws makes every call fail as if offline.
        client.set(null, online.newBuilder().addInterceptor(chain -> {
            throw new IOException("no network");
        }).build());
        try {
            LocationHelper.getProvinceByPoint("30.27", "120.16", cb);
            waitFor(got, 2);
        } finally {
            client.set(null, online);
        }
        // Extra looper time would let any second callback arrive; expecting exactly two nulls
        // shows each failure reports once.
        AppHost.settle(300);
        assertEquals(Arrays.asList(null, null), got);
    }

    /** Turns the main looper until the list has the size, at most 15 s, while requests may repeat. */
    private static void waitFor(List<?> list, int size) throws InterruptedException {
        // 300 rounds of 50 ms give the 15 s limit.
        for (int i = 0; i < 300 && list.size() < size; i++) {
            Thread.sleep(50);
            // idle runs callbacks the background requests posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Presses the letter strip on the given entry (of 28: 定位, 热门, A..Z). */
    private static void touch(View letters, int entry) {
        // Touches the middle of the entry's slot: entry 20 on a 560 px strip is at (20.5) * 560 /
        // 28 = 410.
        float y = (entry + 0.5f) * letters.getHeight() / 28;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, letters.getWidth() / 2f, y, 0);
        letters.dispatchTouchEvent(down);
        // The UP event clears the strip's choice, so the next touch reports even the same entry.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, letters.getWidth() / 2f, y, 0));
        AppHost.settle(100);
    }
}
