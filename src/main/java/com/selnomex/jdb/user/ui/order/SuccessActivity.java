/*
 * Confirms a submitted order and offers a way on to the order list.
 */
package com.selnomex.jdb.user.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.ui.user.OrderListActivity;

/**
 * 提交订单成功
 */
public class SuccessActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_success);
        setTitle("提交成功");
    }

    /**
     * Opens the order list and finishes this screen, so going back from the list skips this
     * confirmation.
     */
    public void onOrderView(View v) {
        startActivity(new Intent(this, OrderListActivity.class));
        finish();
    }
}
