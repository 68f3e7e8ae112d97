/*
 * Checks the organization list fragment in two hosts, MainActivity's organization tab and
 * ListActivity. It covers paging by scrolling to the footer, retrying a page that failed, chat
 * requiring login, and the fallback shown for a city with no organizations. list finds the
 * fragment's RecyclerView through the support fragment manager. Server edits are made under the
 * server's lock and are undone before the retry.
 */
package com.selnomex.jdb.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.user.bean.CityEntity;
import com.selnomex.jdb.user.bean.UserEntity;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.ui.msg.ChatActivity;
import com.selnomex.jdb.user.ui.organization.ListActivity;
import com.selnomex.jdb.user.ui.organization.ListFragment;
import com.selnomex.jdb.user.ui.user.LoginActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    @Test
    public void orgTabPagesTheSavedCityAndChatNeedsLogin() {
        AppHost.backend();
        SharedPreUtil.saveCity(new CityEntity("上海", "shanghai"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(1000);
        main.findViewById(R.id.tab_org).performClick();
        AppHost.settle(1500);

        RecyclerView list = list(main);
        // A page holds 15 items plus one footer row. Shanghai has 17 organizations, so the second
        // page adds 2, giving 17 + 1 further down.
        assertEquals(15 + 1, list.getAdapter().getItemCount()); // page 1 + footer
        assertTrue(AppHost.texts(main).contains("上海青禾基因检测中心"));
        // a failed page is asked for again
        synchronized (AppHost.server) {
            AppHost.server.organizations.put("x", new JSONObject()); // a broken entry fails the list
        }
        // Scrolling to the footer asks for page 2, which fails while the broken entry is present.
        list.smoothScrollToPosition(15); // the footer row
        AppHost.settle(2000);
        synchronized (AppHost.server) {
            AppHost.server.organizations.remove("x");
        }
        // Scrolling back to the top and then down again brings the footer into view once more. The
        // retry must load the same page 2, giving 17 rows plus the footer.
        list.scrollToPosition(0);
        AppHost.settle(100);
        list.smoothScrollToPosition(15);
        AppHost.settle(2000);
        assertEquals(17 + 1, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        AppHost.settle(300);
        // The chat button of the first row, tapped while signed out, opens login.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppHost.signedIn(AppHost.newPhone(), "123456");
        AppHost.settle(600);
        // The same row is tapped again after signing in. The chat target is built from the item:
        // the user name is org_ plus the id, and the nick name is the organization name.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        UserEntity target = (UserEntity) intent.getSerializableExtra("howard_jdb_key_normal");
        assertEquals("org_1", target.getUserName());
        assertEquals("上海青禾基因检测中心", target.getNickName());
    }

    @Test
    public void cityWithoutOrganizationsShowsRecommendedAndHotCities() {
        AppHost.backend();
        // A city with no organizations in the seeded data triggers the fallback.
        SharedPreUtil.saveCity(new CityEntity("拉萨", "lasa"));
        ActivityController<ListActivity> screen = Robolectric.buildActivity(ListActivity.class).setup();
        ListActivity act = screen.get();
        AppHost.settle(1500);

        assertTrue(AppHost.texts(act).contains("当前城市暂无鉴定机构，可以看看以下热门城市"));
        RecyclerView list = list(act);
        // The fallback shows a header with hot cities, seven recommended organizations whose
        // tj_icon is visible, and the footer, for 9 rows in all.
        assertEquals(1 + 7 + 1, list.getAdapter().getItemCount()); // header + recommended + footer
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tj_icon).getVisibility());

        // Tapping a hot city in the header reloads the list for that city: one organization plus
        // the footer, and the recommendation title disappears.
        AppHost.find(list.findViewHolderForAdapterPosition(0).itemView, "北京").performClick();
        AppHost.settle(1500);
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        assertTrue(AppHost.texts(act).contains("北京澹宁DNA鉴定中心"));
        assertFalse(AppHost.texts(act).contains("为您推荐以下鉴定机构"));
        // back from a detail screen, the tapped city stays
        screen.pause().stop().restart().start().resume();
        AppHost.settle(1500);
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        assertTrue(AppHost.texts(act).contains("北京澹宁DNA鉴定中心"));

        // The title's left button finishes ListActivity.
        act.findViewById(R.id.title_left_btn).performClick();
        assertTrue(act.isFinishing());
    }

    private static RecyclerView list(AppCompatActivity act) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            // Only the first ListFragment found is used. getView returns null if that fragment has
            // no view yet, and the lookup would then throw.
            if (f instanceof ListFragment) return (RecyclerView) f.getView().findViewById(R.id.list);
        }
        throw new AssertionError("no ListFragment");
    }
}
