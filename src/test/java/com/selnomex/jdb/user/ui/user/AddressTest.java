/*
 * Drives the address book screens end to end under Robolectric against the in-process backend. The
 * info screen opens the list, and the list opens the detail form to add or edit an address.
 * Robolectric does not deliver activity results, so after each step the finished screen's result
 * code and intent are passed back with receiveResult before the next assertion. Helpers fill the
 * form's three inputs, open a row's long-press menu, read the rows back with a trailing * on the
 * default one, and snapshot the addresses the backend stores for the signed-in phone.
 */
package com.selnomex.jdb.user.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Test
    public void addsEditsSetsDefaultAndDeletesFromTheInfoScreen() {
        BackendServer server = AppHost.backend();
        String phone = AppHost.newPhone();
        AppHost.signedIn(phone, "123456");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        AppHost.settle(1000);
        AppHost.tap(info.findViewById(R.id.addr));
        AddrListActivity list = (AddrListActivity) AppHost.follow(info);
        // A fresh account has no addresses, so the list shows its empty notice instead of rows.
        assertTrue(AppHost.texts(list).contains("暂无地址，请添加一个吧"));

        save(list, null, "张三", "13800000001", "上海徐汇区漕溪路1号");
        save(list, null, "李四", "13900002222", "上海静安区南京西路2号");
        // The first address saved is stored with enabel "1" and the second with "0", so only the
        // first row carries the default mark.
        List<JSONObject> held = held(server, phone);
        assertEquals("1", held.get(0).getString("enabel"));
        assertEquals("0", held.get(1).getString("enabel"));
        assertRows(list, "上海徐汇区漕溪路1号*", "上海静安区南京西路2号");

        // 长按 → 编辑
        menu(list, 1, R.id.camera);
        // A non-null title means the menu has already opened the editor, so save does not tap
        // "add"; the null name and phone keep the text the editor was filled with.
        save(list, "编辑收货地址", null, null, "上海静安区南京西路200号");
        assertEquals("上海静安区南京西路200号", held(server, phone).get(1).getString("address"));
        assertRows(list, "上海徐汇区漕溪路1号*", "上海静安区南京西路200号");

        // 长按 → 设为默认
        menu(list, 1, R.id.gallery);
        // Choosing "set default" moves the "1" flag to the second address and clears it on the
        // first, and the * moves with it.
        held = held(server, phone);
        assertEquals("0", held.get(0).getString("enabel"));
        assertEquals("1", held.get(1).getString("enabel"));
        assertRows(list, "上海徐汇区漕溪路1号", "上海静安区南京西路200号*");

        // 编辑默认地址，仍为默认
        menu(list, 1, R.id.camera);
        // Changing only the name of the default address leaves it the default.
        save(list, "编辑收货地址", "李四", null, null);
        assertRows(list, "上海徐汇区漕溪路1号", "上海静安区南京西路200号*");

        // 长按 → 删除
        menu(list, 0, R.id.cancel);
        // Deleting row 0 leaves one stored address, the one named 李四, which stays the default.
        held = held(server, phone);
        assertEquals(1, held.size());
        assertEquals("李四", held.get(0).getString("nickName"));
        assertRows(list, "上海静安区南京西路200号*");

        // 返回个人信息页，显示默认地址
        list.onBackPressed();
        // The back press sets the list's result, and the info screen receives it by hand; after
        // the reload it shows the surviving default address.
        shadowOf(info).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppHost.settle(1000);
        assertEquals("上海静安区南京西路200号", ((TextView) info.findViewById(R.id.addr_name)).getText().toString());
    }

    @Test
    public void withNoListLoadedAnAddressIsAddedAndChosen() {
        AppHost.backend();
        AppHost.signedIn(AppHost.newPhone(), "123456");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        AppHost.settle(1000);
        info.mAddrs = null; // as when the first load failed
        // With mAddrs null the info screen still opens the list, and the first address added there
        // becomes the default.
        AppHost.tap(info.findViewById(R.id.addr));
        AddrListActivity list = (AddrListActivity) AppHost.follow(info);
        save(list, null, "张三", "13800000001", "上海徐汇区漕溪路1号");
        assertRows(list, "上海徐汇区漕溪路1号*");

        // Tapping a row chooses it: the list sets it as its result, and the info screen then shows
        // it and holds exactly that one address.
        AppHost.tap(((RecyclerView) list.findViewById(R.id.list)).getChildAt(0));
        shadowOf(info).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppHost.settle(1000);
        assertEquals("上海徐汇区漕溪路1号", ((TextView) info.findViewById(R.id.addr_name)).getText().toString());
        assertEquals(1, info.mAddrs.size());
    }

    @Test
    public void detailChecksNameThenPhoneThenAddressBeforeSending() {
        BackendServer server = AppHost.backend();
        String phone = AppHost.newPhone();
        AppHost.signedIn(phone, "123456");
        // The detail screen is started directly, with the add-address text in its intent extra, so
        // no list is waiting for its result.
        AddrDetailActivity detail = Robolectric.buildActivity(AddrDetailActivity.class,
                new Intent().putExtra("howard_jdb_key_normal1", "新增收货地址")).setup().get();
        // Each case is name, phone, address, expected toast. In the third case both the phone (it
        // starts with 12) and the address are bad, and the phone message wins, so the phone is
        // checked before the address.
        String[][] cases = {
                {"", "13800000001", "上海徐汇区漕溪路1号", "收货人姓名不能为空"},
                {"张三", "", "上海徐汇区漕溪路1号", "请输入正确的手机号码"},
                {"张三", "12800000001", "", "请输入正确的手机号码"},
                {"张三", "13800000001", "", "收货地址不能为空"}};
        for (String[] c : cases) {
            // All three values are non-null, so every case overwrites every field, and nothing
            // carries over from the previous case.
            fill(detail, c[0], c[1], c[2]);
            AppHost.tap(detail.findViewById(R.id.submit));
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // After a pause, the backend still holds no address and no result was set, so no rejected
        // form reached the server.
        AppHost.settle(300);
        assertTrue(held(server, phone).isEmpty());
        assertNull(shadowOf(detail).getResultIntent());
    }

    /** 新增（标题为 null 时点“新增”）或在已打开的编辑页保存，并把结果交回列表 */
    private static void save(AddrListActivity list, String title, String name, String phone, String address) {
        // A null title selects the add flow: tap the list's "add" button first.
        if (title == null) {
            AppHost.tap(list.findViewById(R.id.title_right_btn));
        }
        // The detail screen is the activity the list started last, whether it came from "add" or
        // from the menu's edit item.
        Activity detail = AppHost.follow(list);
        assertEquals(title == null ? "新增收货地址" : title,
                ((TextView) detail.findViewById(R.id.title_center_tv)).getText().toString());
        fill(detail, name, phone, address);
        AppHost.tap(detail.findViewById(R.id.submit));
        AppHost.settle(1000);
        // A save that succeeds must finish the detail screen; a failed check would leave it open
        // and stop the test here.
        assertTrue(detail.isFinishing());
        // The detail screen's result is handed to the list by hand, and the short settle lets the
        // list reload before the rows are read.
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        AppHost.settle(200);
    }

    /** 按顺序填收货人、手机号码、收货地址三个输入框；null 保留原有内容 */
    private static void fill(Activity detail, String... values) {
        // Collects every EditText in the window; values[i] goes to the i-th one in tree order,
        // which the callers take to be name, phone, address.
        List<EditText> edits = new ArrayList<>();
        edits(detail.getWindow().getDecorView(), edits);
        // Exactly three inputs are expected, so a layout change to the form fails here rather than
        // filling the wrong field.
        assertEquals(3, edits.size());
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                edits.get(i).setText(values[i]);
            }
        }
    }

    /**
     * Depth-first, parent before children. The instanceof test in the loop condition stops the
     * recursion at leaf views before any cast.
     */
    private static void edits(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            edits(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** 长按第 row 行，在弹出的菜单里点 id */
    private static void menu(AddrListActivity list, int row, int id) {
        // The row index is a child index of the RecyclerView, so only rows currently laid out can
        // be reached. performLongClick returns true only when a listener handled the long press.
        assertTrue(((RecyclerView) list.findViewById(R.id.list)).getChildAt(row).performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The menu items reuse the camera, gallery and cancel ids; in these tests they mean edit,
        // set default and delete.
        AppHost.tap(dialog.findViewById(id));
        AppHost.settle(1000);
    }

    /** 列表显示的地址，默认地址后加 * */
    private static void assertRows(AddrListActivity list, String... rows) {
        // Reads the attached children in child order and compares them with the expected list in
        // the same order; a missing or extra row fails.
        RecyclerView view = (RecyclerView) list.findViewById(R.id.list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            shown.add(((TextView) row.findViewById(R.id.addr)).getText()
                    + (row.findViewById(R.id.default_addr).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        assertEquals(List.of(rows), shown);
    }

    /**
     * Picks the stored addresses whose userName is the phone, holding the server's monitor while
     * iterating. Each match is cloned, and the list follows the map's iteration order.
     */
    private static List<JSONObject> held(BackendServer server, String phone) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (server) {
            for (JSONObject a : server.addresses.values()) {
                if (phone.equals(a.getString("userName"))) {
                    list.add((JSONObject) a.clone());
                }
            }
        }
        return list;
    }
}
