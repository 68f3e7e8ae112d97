/*
 * Opens MainActivity with Shanghai saved and checks the default state after the first load. The
 * home tab is selected, the title's left button shows the saved city, and the home list contains
 * the city's organizations. The item count is only required to be above two, so the check holds
 * however many featured organizations come back, as long as there is at least one.
 */
package com.selnomex.jdb.user;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selnomex.jdb.user.bean.CityEntity;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheHomeTabWithTheCitysOrganizations() {
        AppHost.backend();
        SharedPreUtil.saveCity(new CityEntity("上海", "shanghai"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(1500);

        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertEquals("上海", ((TextView) main.findViewById(R.id.title_left_btn)).getText().toString());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // header (banners and categories) + the city's featured organizations + footer
        assertTrue(list.getAdapter().getItemCount() > 2);
        assertTrue(AppHost.texts(main).contains("上海青禾基因检测中心"));
    }
}
