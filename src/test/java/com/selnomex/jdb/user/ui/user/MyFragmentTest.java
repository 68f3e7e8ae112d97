/*
 * Opens the "my" tab of MainActivity and checks what it shows and which screen each row starts,
 * logged out and logged in. openMyTab must run first in each test, because it sets the activity
 * and the fragment's root view that the helpers use. open clicks a row and returns the next
 * started activity, so each call takes one intent from the activity's started list.
 */
package com.selnomex.jdb.user.ui.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.ui.WebViewActivity;
import com.selnomex.jdb.user.widget.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private MainActivity mMain;
    /**
     * Root view of the MyFragment; stays null if no such fragment is attached.
     */
    private View mMy;

    private void openMyTab() {
        AppHost.backend();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.tab_my).performClick();
        AppHost.settle(100);
        // the start-up update check answers first (its dialog shows), so nothing lands in a later test
        AppHost.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // The fragment is found by type among those the activity's support FragmentManager holds.
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) mMy = f.getView();
        }
    }

    /** Clicks the row; returns what it started. */
    private Intent open(int row) {
        mMy.findViewById(row).performClick();
        return shadowOf(mMain).getNextStartedActivity();
    }

    private String opened(int row) {
        return open(row).getComponent().getClassName();
    }

    private String text(int id) {
        return ((TextView) mMy.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutShowsTheNoticeAndAsksToLogIn() {
        openMyTab();
        assertEquals(View.VISIBLE, mMy.findViewById(R.id.unlogin_notice).getVisibility());
        assertEquals(View.GONE, mMy.findViewById(R.id.user_logined_content).getVisibility());
        // Logged out, the account rows lead to LoginActivity instead of their own screens.
        assertEquals(LoginActivity.class.getName(), opened(R.id.info_content));
        assertEquals(LoginActivity.class.getName(), opened(R.id.order));
    }

    @Test
    public void loggedInShowsNameAndMaskedPhoneAndTheRowsOpenTheirScreens() {
        String phone = AppHost.newPhone();
        AppHost.signedIn(phone, "secret1");
        openMyTab();
        assertEquals(View.GONE, mMy.findViewById(R.id.unlogin_notice).getVisibility());
        // substring(7) of an 11-digit phone is its last four digits. For example 13912345678 shows
        // as 用户5678 and 139****5678.
        assertEquals("用户" + phone.substring(7), text(R.id.name));
        assertEquals("139****" + phone.substring(7), text(R.id.tel));
        assertEquals(OrderListActivity.class.getName(), opened(R.id.order));
        assertEquals(InfoActivity.class.getName(), opened(R.id.info_content));
        assertEquals(SuggestActivity.class.getName(), opened(R.id.suggest));
        assertEquals(SettingActivity.class.getName(), opened(R.id.setting));
        Intent protocol = open(R.id.protocol);
        assertEquals(WebViewActivity.class.getName(), protocol.getComponent().getClassName());
        // The protocol row opens the web screen with a local asset page in the
        // "howard_jdb_key_normal0" extra.
        assertEquals("file:///android_asset/protocol.html", protocol.getStringExtra("howard_jdb_key_normal0"));
    }
}
