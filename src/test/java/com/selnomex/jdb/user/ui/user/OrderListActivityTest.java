/*
 * Loads the order list from the backend for the signed-in phone and checks what each row shows.
 * Orders are put straight into the server's map under the phone while holding its monitor, before
 * the screen is built. The first test checks the empty notice, then the newest-first order, the
 * status text for each order type, and that only an order awaiting payment gets the pay button.
 * The second test scrolls through twelve orders so that views are rebound to other orders, and
 * checks that the pay button state follows the bound order.
 */
package com.selnomex.jdb.user.ui.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @Test
    public void showsTheEmptyNoticeThenOrdersNewestFirstWithTheirStatus() {
        BackendServer server = AppHost.backend();
        String phone = AppHost.newPhone();
        AppHost.signedIn(phone, "123456");
        OrderListActivity empty = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        AppHost.settle(1000);
        // With no orders stored, the screen shows its empty notice.
        assertTrue(AppHost.texts(empty).contains("暂无订单，赶快去下单吧"));

        // 按下单先后：待取样、待付款、已完成
        List<JSONObject> orders = new ArrayList<>();
        // Orders are added oldest first with types 2, 1, 4, which show as 待取样, 待付款 and 已完成.
        String[] types = {"2", "1", "4"};
        for (int i = 0; i < types.length; i++) {
            // The true flag keeps the keys in insertion order.
            JSONObject o = new JSONObject(true);
            o.put("orderNo", "NO" + phone + i);
            o.put("orderType", types[i]);
            // Dates run 08-01 to 08-03, so the last order added is also the newest.
            o.put("createDate", "2026-08-0" + (i + 1) + " 10:00");
            o.put("companyName", "上海青禾基因检测中心");
            o.put("appraisalType", "个体识别");
            o.put("payMoney", "1600");
            orders.add(o);
        }
        synchronized (server) {
            server.orders.put(phone, orders);
        }
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        AppHost.settle(1000);
        // The transit view is gone once the list has loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.transit).getVisibility());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Expected rows, newest first: the last order added comes first.
        String[][] shown = {{"NO" + phone + 2, "已完成"}, {"NO" + phone + 1, "待付款"}, {"NO" + phone + 0, "待取样"}};
        for (int i = 0; i < shown.length; i++) {
            // Each position is scrolled into view first, because findViewByPosition returns null
            // for a row that is not laid out.
            list.scrollToPosition(i);
            AppHost.settle(100);
            View row = list.getLayoutManager().findViewByPosition(i);
            assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.code)).getText().toString());
            assertEquals(shown[i][1], ((TextView) row.findViewById(R.id.status)).getText().toString());
            // 只有待付款的订单有付款按钮
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.btn).getVisibility());
        }
    }

    @Test
    public void aRowScrolledFromTheOrderToPayToAPaidOneHidesThePayButton() {
        BackendServer server = AppHost.backend();
        String phone = AppHost.newPhone();
        AppHost.signedIn(phone, "123456");
        // 12 单，最新的一单待付款，其余已完成
        List<JSONObject> orders = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            JSONObject o = new JSONObject(true);
            o.put("orderNo", "NO" + phone + i);
            // Only the last and newest order, minutes 10:21, is type "1"; the other eleven are
            // type "4".
            o.put("orderType", i == 11 ? "1" : "4");
            o.put("createDate", "2026-08-01 10:" + (10 + i));
            orders.add(o);
        }
        synchronized (server) {
            server.orders.put(phone, orders);
        }
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        AppHost.settle(1000);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Scrolling through all twelve positions makes the list reuse row views, so a view that
        // held the order awaiting payment may be bound to a completed one.
        for (int i = 0; i < 12; i++) {
            list.scrollToPosition(i);
            AppHost.settle(100);
        }
        // Among the rows still attached, only the one showing order 11 may have a visible pay
        // button; the order number is the failure message.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String code = ((TextView) row.findViewById(R.id.code)).getText().toString();
            assertEquals(code, code.equals("NO" + phone + 11) ? View.VISIBLE : View.GONE, row.findViewById(R.id.btn).getVisibility());
        }
    }
}
