/*
 * Drives the organization detail screen under Robolectric against the backend that AppHost.backend
 * sets up, opening it with only an organization id. Each test calls AppHost.backend first and then
 * open, which builds the activity and settles long enough for the detail to load. The first test
 * checks the shown texts and module rows, then follows the intro link, an image and the "more"
 * link. The second checks that an empty module is hidden and that chat and order go to login until
 * a user is signed in. The third checks that the data bindings rebind after invalidateAll.
 */
package com.selnomex.jdb.user;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selnomex.jdb.user.bean.OrganizationDetailEntity;
import com.selnomex.jdb.user.bean.OrganizationItemEntity;
import com.selnomex.jdb.user.bean.UserEntity;
import com.selnomex.jdb.user.databinding.OrganizationDetailBinding;
import com.selnomex.jdb.user.databinding.OrganizationListItemBinding;
import com.selnomex.jdb.user.ui.ImageViewerActivity;
import com.selnomex.jdb.user.ui.WebViewActivity;
import com.selnomex.jdb.user.ui.msg.ChatActivity;
import com.selnomex.jdb.user.ui.order.SubmitActivity;
import com.selnomex.jdb.user.ui.organization.DetailActivity;
import com.selnomex.jdb.user.ui.organization.ImagesActivity;
import com.selnomex.jdb.user.ui.user.LoginActivity;
import com.selnomex.jdb.user.widget.ZoomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Test
    public void showsTheOrganizationAndLeadsOn() {
        AppHost.backend();
        DetailActivity detail = open("1");
        List<String> texts = AppHost.texts(detail);
        String views;
        // The view count is read from the server's seeded record rather than hard-coded. The read
        // is made under the same lock that other tests take when they edit the server's maps.
        synchronized (AppHost.server) {
            views = AppHost.server.organizations.get("1").getString("viewNum");
        }
        // containsAll ignores order and duplicates, so this only proves that each text appears
        // somewhere on the screen.
        assertTrue(texts.containsAll(Arrays.asList("上海青禾基因检测中心", "141", views, "机构展示", "资质荣誉", "总部")));
        ViewGroup infos = (ViewGroup) detail.findViewById(R.id.module1_content);
        // Organization 1 is expected to have two display images and one honor row. The second
        // image row is tapped further down.
        assertEquals(2, infos.getChildCount());
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.module2_content)).getChildCount());

        detail.findViewById(R.id.introduce).performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so each later click is
        // checked against its own start.
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("string://<p>上海青禾基因检测中心成立于2009年，具备法医物证鉴定资质，拥有独立实验室。</p>",
                web.getStringExtra("howard_jdb_key_normal0"));
        assertEquals("机构简介", web.getStringExtra("howard_jdb_key_normal1"));

        // Tapping the second image opens the viewer on the same two-image list at index 1. That is
        // why the pager has 2 pages and shows item 1.
        infos.getChildAt(1).performClick();
        Activity viewer = AppHost.follow(detail);
        assertTrue(viewer instanceof ImageViewerActivity);
        ZoomViewPager pager = (ZoomViewPager) viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        detail.findViewById(R.id.module1_more).performClick();
        Activity images = AppHost.follow(detail);
        assertTrue(images instanceof ImagesActivity);
        assertTrue(AppHost.texts(images).contains("机构展示"));
        GridView grid = (GridView) images.findViewById(R.id.grid);
        // The grid holds both image paths in server order, as relative paths without the base URL.
        assertEquals(Arrays.asList("files/img/info.png", "files/img/org2.png"),
                Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));
    }

    @Test
    public void chatAndOrderNeedLoginAndEmptyModulesHide() {
        AppHost.backend();
        DetailActivity detail = open("3"); // no honors, two locations
        // An empty module is hidden as a whole, with GONE, rather than shown with an empty
        // container.
        assertEquals(View.GONE, detail.findViewById(R.id.module_honor_content).getVisibility());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.module3_content)).getChildCount());

        // the bottom bar: 在线咨询 (onChatClick), 立即预约 (onOrderClick)
        ViewGroup bar = (ViewGroup) detail.findViewById(R.id.bottom_bar);
        // Without a session, both bar buttons start LoginActivity instead of their target screen.
        bar.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        bar.getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // After signedIn, the same buttons on the screen that is already open are clicked again.
        // The bar must therefore check the login state at click time, not when the screen is
        // created.
        AppHost.signedIn(AppHost.newPhone(), "123456");
        bar.getChildAt(0).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat target's user name is the organization id with the prefix org_, so opening
        // organization 3 gives org_3.
        assertEquals("org_3", ((UserEntity) chat.getSerializableExtra("howard_jdb_key_normal")).getUserName());
        bar.getChildAt(1).performClick();
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(SubmitActivity.class.getName(), order.getComponent().getClassName());
        // The order screen receives the whole detail entity, whose id matches the one that was
        // opened.
        assertEquals("3", ((OrganizationDetailEntity) order.getSerializableExtra("howard_jdb_key_normal")).getId());
    }

    @Test
    public void bindingsShowAChangedEntityAfterInvalidateAll() {
        // Binds empty entities, changes their names after the first binding pass, and forces a
        // rebind with invalidateAll. The new name must then appear in both the detail layout and
        // the list row.
        AppHost.backend();
        // The activity is used only for its inflater. Neither binding is attached to the screen.
        LayoutInflater inflater = open("1").getLayoutInflater();
        OrganizationDetailBinding detail = OrganizationDetailBinding.inflate(inflater);
        OrganizationListItemBinding row = OrganizationListItemBinding.inflate(inflater);
        OrganizationDetailEntity org = new OrganizationDetailEntity();
        OrganizationItemEntity item = new OrganizationItemEntity();
        detail.setData(org);
        row.setData(item);
        // Settling here lets the initial binding pass run before the names change, so that
        // invalidateAll is what makes the new value show.
        AppHost.settle(50);
        org.setName("乙");
        item.setName("乙");
        detail.invalidateAll();
        row.invalidateAll();
        AppHost.settle(50);
        assertEquals("乙", detail.name.getText().toString());
        ArrayList<View> names = new ArrayList<>();
        row.getRoot().findViewsWithText(names, "乙", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the row shows the name, so the name is not shown twice within the
        // item.
        assertEquals(1, names.size());
    }

    /** Opens the detail as a list row does. */
    private static DetailActivity open(String id) {
        // Only the id is set, as a list row provides, so the screen has to fetch everything else
        // itself.
        OrganizationItemEntity item = new OrganizationItemEntity();
        item.setId(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("howard_jdb_key_normal", item);
        // setup runs the lifecycle up to resume, then settle(1200) gives the detail request time
        // to answer before any assertions.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        AppHost.settle(1200);
        return detail;
    }
}
