/*
 * Robolectric tests that open the category screen for a category key against the local backend,
 * wait for its answer, and then read the texts the window shows, the grid, the retry view and the
 * organization search link. One test removes a field from the shared seed data while holding the
 * server's monitor, and puts it back in a finally block so later tests see the seed unchanged.
 */
package com.selnomex.jdb.user;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.user.ui.organization.ListActivity;
import com.selnomex.jdb.user.ui.organization.TypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TypeActivityTest {

    /**
     * The backend is started before the activity is built because the screen asks for its data
     * during setup. Settling for 1200 ms lets that answer arrive and be drawn before any assertion
     * reads the views.
     */
    private static TypeActivity open(String type) {
        AppHost.backend();
        Intent intent = new Intent().putExtra("howard_jdb_key_normal", type);
        TypeActivity activity = Robolectric.buildActivity(TypeActivity.class, intent).setup().get();
        AppHost.settle(1200);
        return activity;
    }

    @Test
    public void showsTheCategorysTextsAndVideosAndFindsOrganizations() {
        TypeActivity type = open("亲缘鉴定");
        String shown = String.join("\n", AppHost.texts(type));
        assertTrue(shown.startsWith("返回\n亲缘鉴定"));
        assertTrue(shown.contains("用于祖孙、兄弟姐妹、叔侄等亲缘关系的确认"));
        // sampling and receiving ways, each list joined into one text
        assertTrue(shown.contains("口腔拭子：用采样棉签") && shown.contains("指尖血：") && shown.contains("毛发："));
        assertTrue(shown.contains("快递邮寄：") && shown.contains("到所送样："));
        GridView grid = (GridView) type.findViewById(R.id.grid);
        // For this category the grid's adapter must hold exactly one item.
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(shown.contains("视频教程\n口腔拭子采样演示"));
        // The transit view holds the empty and retry state, so it stays hidden when the category
        // loaded.
        assertFalse(type.findViewById(R.id.transit).isShown());

        ArrayList<View> find = new ArrayList<>();
        type.getWindow().getDecorView().findViewsWithText(find, "查找鉴定机构", View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text contains the search label is clicked, and the next started
        // activity must be the organization list.
        find.get(0).performClick();
        assertEquals(ListActivity.class.getName(), shadowOf(type).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCategoryWithoutUseTextShowsTheRest() {
        JSONObject type;
        Object toUse;
        synchronized (AppHost.backend()) {
            type = AppHost.server.seed.getJSONObject("types").getJSONObject("个体识别");
            // remove returns the old value, which is kept so the finally block can restore it.
            toUse = type.remove("toUse");
        }
        try {
            String shown = String.join("\n", AppHost.texts(open("个体识别")));
            assertTrue(shown.contains("指尖血：") && shown.contains("快递邮寄："));
        } finally {
            synchronized (AppHost.server) {
                type.put("toUse", toUse);
            }
        }
    }

    @Test
    public void anUnknownCategoryOffersARetry() {
        // The key is not in the seed, so the screen gets no category and offers the retry prompt.
        TypeActivity type = open("不存在的鉴定");
        assertTrue(type.findViewById(R.id.transit).isShown());
        assertTrue(AppHost.texts(type).contains("暂无数据\n点击重新加载吧..."));
    }
}
