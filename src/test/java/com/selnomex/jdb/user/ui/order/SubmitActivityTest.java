/*
 * Tests the order form for organization 1 against the backend. The first test goes from the detail
 * screen to the form, the address list, the success screen and the order list, checking the shown
 * choices, prices, the address swap and every field the server stores. The second checks price
 * math over sample count and turnaround, then replaces the organization's kinds, sampling types
 * and discount on the server to see invalid entries dropped or the whole page refused, and
 * restores the organization in place. The third picks an address after the address list request
 * failed. Helpers add addresses, open the form, read texts and find views by text.
 */
package com.selnomex.jdb.user.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.bean.AddrEntity;
import com.selnomex.jdb.user.bean.OrganizationDetailEntity;
import com.selnomex.jdb.user.bean.OrganizationItemEntity;
import com.selnomex.jdb.user.ui.organization.DetailActivity;
import com.selnomex.jdb.user.ui.user.AddrListActivity;
import com.selnomex.jdb.user.ui.user.OrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubmitActivityTest {

    @Test
    public void ordersFromTheDetailWithAnotherAddressAndListsTheOrder() {
        BackendServer server = AppHost.backend();
        String phone = AppHost.newPhone();
        AppHost.signedIn(phone, "123456");
        // The address stored with enabel "1" (李四) is the one the form shows at first.
        String home = addr(phone, "a", "张三", "13800000001", "上海徐汇区漕溪路1号", "0");
        addr(phone, "b", "李四", "13900002222", "上海静安区南京西路2号", "1");
        OrganizationItemEntity item = new OrganizationItemEntity();
        item.setId("1");
        Activity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("howard_jdb_key_normal", item)).setup().get();
        AppHost.settle(1000);
        AppHost.tap(byText(detail, "立即预约"));
        // follow returns the activity the detail screen started.
        SubmitActivity submit = (SubmitActivity) AppHost.follow(detail);
        AppHost.settle(1500);

        List<String> texts = AppHost.texts(submit);
        for (String s : new String[]{"个人亲子鉴定", "个体识别", "口腔拭子", "（推荐采用）", "指甲", "带毛囊头发",
                "5个工作日", "3个工作日", "1个工作日", "(加急)", "当面支付给鉴定机构",
                "收货人：李四", "收货地址：上海静安区南京西路2号", "139****2222"}) {
            // The text itself is the assertion message, so a failure names what is missing.
            assertTrue(s, texts.contains(s));
        }
        // One sample at 1600 with the first turnaround gives 1600.
        assertEquals("￥1600.0", text(submit, R.id.jd_cost));

        AppHost.tap(byText(submit, "个体识别"));
        // Switching kind brings that kind's own turnaround list, which includes 7个工作日.
        assertTrue(AppHost.texts(submit).contains("7个工作日"));
        AppHost.tap(byText(submit, "5个工作日"));
        AppHost.tap(byText(submit, "指甲"));
        AppHost.tap(submit.findViewById(R.id.btn_add));
        // The total is samples × 1600 plus the turnaround's surcharge: 2 × 1600 + 200 = 3400.
        assertEquals("￥3400.0", text(submit, R.id.jd_cost));

        // 换一个收货地址
        AppHost.tap(submit.findViewById(R.id.add_content));
        Activity list = AppHost.follow(submit);
        assertEquals(AddrListActivity.class, list.getClass());
        AppHost.settle(300);
        // The parent of the name text is tapped, that is, the address row.
        AppHost.tap((View) byText(list, "收货人：张三").getParent());
        // Robolectric does not hand results back on its own, so the list's result code and intent
        // are passed to the form by hand.
        shadowOf(submit).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("收货人：张三", text(submit, R.id.name));
        // The phone's middle four digits are masked: 13800000001 shows as 138****0001.
        assertEquals("138****0001", text(submit, R.id.tel));

        AppHost.tap(submit.findViewById(R.id.btn_submit));
        AppHost.settle(1000);
        JSONObject order;
        // Orders are stored per phone, and there must be exactly one.
        synchronized (server) {
            assertEquals(1, server.orders.get(phone).size());
            order = server.orders.get(phone).get(0);
        }
        assertEquals("1", order.getString("companyId"));
        // addressId is the swapped-in address, not the one shown first.
        assertEquals(home, order.getString("addressId"));
        assertEquals("个体识别", order.getString("appraisalType"));
        assertEquals("指甲", order.getString("samplingType"));
        assertEquals("5个工作日", order.getString("appraisalTime"));
        assertEquals("2", order.getString("sampleNum"));
        // sampleMoney is the unit price, while payMoney and totalMoney include the count and the
        // surcharge.
        assertEquals("1600", order.getString("sampleMoney"));
        assertEquals("3400", order.getString("payMoney"));
        assertEquals("3400", order.getString("totalMoney"));
        assertEquals("2", order.getString("payType"));
        // The form finishes after a successful submit and starts the success screen.
        assertTrue(submit.isFinishing());

        Activity success = AppHost.follow(submit);
        assertEquals(SuccessActivity.class, success.getClass());
        AppHost.tap(byText(success, "查看订单"));
        Activity orders = AppHost.follow(success);
        assertEquals(OrderListActivity.class, orders.getClass());
        AppHost.settle(1000);
        texts = AppHost.texts(orders);
        assertTrue(texts.contains(order.getString("orderNo")));
        assertTrue(texts.contains("上海青禾基因检测中心"));
        assertTrue(texts.contains("待取样"));
    }

    @Test
    public void pricesFollowCountAndTimeAndInvalidServerDataIsDroppedOrRefused() {
        BackendServer server = AppHost.backend();
        AppHost.signedIn(AppHost.newPhone(), "123456");
        SubmitActivity submit = open();
        AppHost.tap(submit.findViewById(R.id.btn_sub));
        // Removing the only sample shows a toast and keeps the count at 1.
        assertEquals("至少选择一个样本", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(submit, R.id.num));
        AppHost.tap(submit.findViewById(R.id.btn_add));
        AppHost.tap(submit.findViewById(R.id.btn_add));
        assertEquals("3", text(submit, R.id.num));
        // 3 × 1600 = 4800.
        assertEquals("￥4800.0", text(submit, R.id.yb_cost));
        assertEquals("1600.0元/样本，一个样本起", text(submit, R.id.yb_unit));
        assertEquals("￥4800.0", text(submit, R.id.jd_cost));
        AppHost.tap(byText(submit, "1个工作日"));
        // 1个工作日 adds 600, giving 5400. Going down to 2 samples gives 3200 + 600 = 3800.
        assertEquals("￥5400.0", text(submit, R.id.jd_cost));
        AppHost.tap(submit.findViewById(R.id.btn_sub));
        assertEquals("￥3800.0", text(submit, R.id.jd_cost));
        // 换类别后周期回到新类别的第一个（7个工作日，不加价）
        AppHost.tap(byText(submit, "个体识别"));
        // The new kind starts at its 7个工作日 turnaround with no surcharge, so 2 samples cost 3200.
        assertEquals("￥3200.0", text(submit, R.id.jd_cost));

        // 服务器给的数据：价格非数字、周期价格非数字、没有周期的类别被去掉；其余情况整页拒绝
        JSONObject org;
        String saved;
        synchronized (server) {
            org = server.organizations.get("1");
            // A JSON copy is saved so the finally block can restore the same object the server map
            // holds, by clearing it and then putting the copy back.
            saved = org.toJSONString();
        }
        try {
            JSONArray kinds = JSON.parseArray("[{name:'甲',price:'面议',appraisalDates:[{workDateNum:'3天',money:'0'}]},"
                    + "{name:'乙',price:'800',appraisalDates:[{workDateNum:'3天',money:'0'},{workDateNum:'1天',money:'100'}]},"
                    + "{name:'丙',price:'900',appraisalDates:[{workDateNum:'3天',money:'加价'}]},"
                    + "{name:'丁',price:'900',appraisalDates:[]}]");
            synchronized (server) {
                org.put("kinds", kinds);
            }
            List<String> texts = AppHost.texts(open());
            assertTrue(texts.contains("乙"));
            assertFalse(texts.contains("甲") || texts.contains("丙") || texts.contains("丁"));

            synchronized (server) {
                // subList(2, 4) keeps only 丙 and 丁. Both are dropped, so no valid kind remains and
                // the page is refused.
                org.put("kinds", kinds.subList(2, 4));
            }
            assertTrue(AppHost.texts(open()).contains("服务器君没有返回合法的鉴定类别！"));
            synchronized (server) {
                org.put("kinds", kinds);
                org.put("samplingTypes", new JSONArray());
            }
            assertTrue(AppHost.texts(open()).contains("服务器君返回的取样方式为空！"));
            synchronized (server) {
                org.put("minus", "五十");
            }
            assertTrue(AppHost.texts(open()).contains("服务器君返回的优惠价格不为数字！"));
        } finally {
            synchronized (server) {
                org.clear();
                org.putAll(JSON.parseObject(saved));
            }
        }
    }

    @Test
    public void anAddressPickedAfterTheListFailedIsShown() {
        AppHost.signedIn(AppHost.newPhone(), "123456");
        synchronized (AppHost.server) {
            AppHost.server.addresses.put("broken", new JSONObject()); // 地址列表请求失败
        }
        SubmitActivity submit;
        // The broken entry is removed as soon as the form is open, so later tests see a normal
        // address list.
        try {
            submit = open();
        } finally {
            synchronized (AppHost.server) {
                AppHost.server.addresses.remove("broken");
            }
        }
        AppHost.tap(submit.findViewById(R.id.add_content));
        Intent list = shadowOf(submit).getNextStartedActivity();
        AddrEntity addr = new AddrEntity();
        addr.setId("n1");
        addr.setNickName("王五");
        // A RESULT_OK carrying an AddrEntity is handed back, and the form shows its name even
        // though its own list never loaded.
        shadowOf(submit).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("howard_jdb_key_normal", addr));
        assertEquals("收货人：王五", text(submit, R.id.name));
    }

    /** 以 DetailActivity 传出的机构打开提交订单页（机构 1） */
    private static SubmitActivity open() {
        OrganizationDetailEntity company = new OrganizationDetailEntity();
        company.setId("1");
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class,
                new Intent().putExtra("howard_jdb_key_normal", company)).setup().get();
        AppHost.settle(1000);
        return submit;
    }

    private static String addr(String user, String key, String name, String phone, String address, String enabel) {
        // An ordered fastjson object keeps the fields in insertion order.
        JSONObject a = new JSONObject(true);
        // The id joins the phone and the key, so it is unique per user and key. It is returned for
        // comparison with the order's addressId.
        a.put("id", "t" + user + key);
        a.put("userName", user);
        a.put("nickName", name);
        a.put("phone", phone);
        a.put("address", address);
        a.put("enabel", enabel);
        synchronized (AppHost.server) {
            AppHost.server.addresses.put(a.getString("id"), a);
        }
        return a.getString("id");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 窗口中显示该文字的视图 */
    static View byText(Activity a, String text) {
        // Searches from the decor view, and throws an AssertionError that names the text instead
        // of returning null, so a tap on a missing view fails clearly.
        View v = AppHost.find(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        return v;
    }
}
