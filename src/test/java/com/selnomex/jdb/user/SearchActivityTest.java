/*
 * Tests organization search: opening it from the home title, matching across cities, the
 * empty-keyword toast and the no-result text, paging to the end, retrying a failed page, and
 * dropping a search that a newer one overtakes. search types a keyword, fires the IME search
 * action, settles and returns all texts on the screen. footer scrolls to the last row to ask for
 * the next page. The server's organization map is copied first and restored in finally.
 */
package com.selnomex.jdb.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.bean.CityEntity;
import com.selnomex.jdb.user.bean.OrganizationItemEntity;
import com.selnomex.jdb.user.ui.MainActivity;
import com.selnomex.jdb.user.ui.organization.DetailActivity;
import com.selnomex.jdb.user.ui.organization.SearchActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void homeSearchBoxFindsOrganizationsAndOpensDetail() {
        AppHost.backend();
        SharedPreUtil.saveCity(new CityEntity("上海", "shanghai"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(1000);
        main.findViewById(R.id.title_center_tv).performClick();
        AppHost.settle(800); // the title expands before the search opens
        // The cast fails if the screen started from the title is anything other than
        // SearchActivity.
        SearchActivity search = (SearchActivity) AppHost.follow(main);

        // the keyword matches in every city
        List<String> texts = search(search, "澄源");
        assertTrue(texts.contains("上海澄源DNA鉴定中心"));
        assertTrue(texts.contains("杭州澄源基因检测中心"));
        RecyclerView list = (RecyclerView) search.findViewById(R.id.list);
        // The two matches fit on one page, so only the footer follows them.
        assertEquals(2 + 1, list.getAdapter().getItemCount()); // results + footer

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail receives the tapped row's entity, which is checked here by name.
        assertEquals("上海澄源DNA鉴定中心", ((OrganizationItemEntity) intent.getSerializableExtra("howard_jdb_key_normal")).getName());
    }

    @Test
    public void emptyKeywordAndNoResult() {
        AppHost.backend();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(search, "");
        // An empty keyword is rejected with a toast.
        assertEquals("请至少输入内容再搜索吧", ShadowToast.getTextOfLatestToast());

        assertTrue(search(search, "青禾").contains("上海青禾基因检测中心"));
        // a search without result clears the earlier results
        List<String> texts = search(search, "不存在的机构");
        assertTrue(texts.contains("没有找到相关机构哦"));
        assertFalse(texts.contains("上海青禾基因检测中心"));
    }

    @Test
    public void pagingEndsRetriesAndDropsAnEarlierSearch() {
        BackendServer server = AppHost.backend();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.list);
        Map<String, JSONObject> saved;
        synchronized (server) {
            saved = new LinkedHashMap<>(server.organizations);
            // With organizations 16 and 17 removed, Shanghai has exactly 15 results, one full
            // page.
            server.organizations.remove("16");
            server.organizations.remove("17");
        }
        try {
            // 15 results: the empty next page ends the paging
            search(search, "上海");
            footer(list);
            synchronized (server) {
                // Putting them back after paging has ended must not add rows. The second footer
                // scroll still gives 15 + footer, because no further page is asked for.
                server.organizations.putAll(saved);
            }
            footer(list);
            assertEquals(15 + 1, list.getAdapter().getItemCount());

            // a failed page is asked for again
            search(search, "上海");
            synchronized (server) {
                server.organizations.put("x", new JSONObject()); // fails the list
            }
            footer(list);
            synchronized (server) {
                server.organizations.remove("x");
            }
            footer(list);
            // Once the broken entry is gone, the retry brings the remaining 2 results, giving 17 +
            // footer.
            assertEquals(17 + 1, list.getAdapter().getItemCount());

            // a search made while another loads shows only its results
            EditText box = (EditText) search.findViewById(R.id.title_center_tv);
            // The Shanghai search is fired without settling, and the Beijing search follows right
            // after. The late Shanghai reply must be dropped, leaving Beijing's single result plus
            // the footer.
            box.setText("上海");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            search(search, "北京");
            assertEquals(1 + 1, list.getAdapter().getItemCount());
        } finally {
            synchronized (server) {
                // Clearing before putAll also removes anything a failed step left behind, such as
                // the broken x entry.
                server.organizations.clear();
                server.organizations.putAll(saved);
            }
        }
    }

    private static void footer(RecyclerView list) {
        // Scrolling to the top first means the smooth scroll then travels to the end, so the
        // footer comes into view again even if it was already visible.
        list.scrollToPosition(0);
        AppHost.settle(100);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.settle(1500);
    }

    private static List<String> search(SearchActivity search, String key) {
        EditText box = (EditText) search.findViewById(R.id.title_center_tv);
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // settle(1200) gives the search request time to answer before the texts are read.
        AppHost.settle(1200);
        return AppHost.texts(search);
    }
}
