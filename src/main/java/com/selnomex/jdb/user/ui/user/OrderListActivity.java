/*
 * Order history screen that fetches the user's orders and shows them in a RecyclerView, with a
 * TransitView overlay for no network, request failure and empty results. onCreate binds the views,
 * reads the stored user name and calls requestOrderList. A successful response stores the list in
 * mOrders and calls refreshView, which toggles the overlay and creates the adapter on first use.
 * The adapter also measures the first bound row once to decide whether the fixed footer should
 * move into the list.
 */
package com.selnomex.jdb.user.ui.user;

import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.base.BaseRecyclerAdapter;
import com.selnomex.jdb.user.bean.OrderItemEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.databinding.OrderItemBinding;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.util.AppUtil;
import com.selnomex.jdb.user.util.ImageLoader;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.widget.SingleClickListener;
import com.selnomex.jdb.user.widget.TransitView;

import java.util.List;

public class OrderListActivity extends BaseActivity {
    private RecyclerView mList;
    private BaseRecyclerAdapter mListAdpater;
    List<OrderItemEntity> mOrders;

    TransitView mTransit;
    private View mFooterView;

    private String mUsername = null;
    /**
     * Sent as a string page number; it stays 0 in this class, so only the first page is requested.
     */
    private int mCurrentPage = 0;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.order_list);
        setTitle("我的订单");

        mUsername = SharedPreUtil.getUserName(this);

        mTransit = (TransitView) findViewById(R.id.transit);
        mList = (RecyclerView) findViewById(R.id.list);
        mFooterView = findViewById(R.id.footer);

        requestOrderList();
    }

    private void onNoData(String msg) {
    }

    final void requestOrderList() {
        // Without a connection no request is made; the no-network style gets a retry callback that
        // re-enters this method.
        if (!AppUtil.isNetWorkConnected()) {
            mTransit.setNoNetStyle(() -> requestOrderList());
        } else {
            NetController.getOrderdList(mUsername, "" + mCurrentPage, new NetController.DefaultNetCallback() {
                @Override
                public void onNetComplete(ResultEntity result) {
                    if (result.getIsSuccess()) {
                        mOrders = (List<OrderItemEntity>) result.getData();
                        refreshView();
                    } else {
                        // On failure the overlay shows a retry message, and its retry callback
                        // calls this method again.
                        mTransit.setVisibility(View.VISIBLE);
                        mTransit.setText("请求失败，请点击重试");
                        mTransit.setNoDataStyle(() -> requestOrderList());
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void refreshView() {
        // Null and empty lists both show the empty notice, with no retry action.
        if (mOrders == null || mOrders.size() == 0) {
            mTransit.setVisibility(View.VISIBLE);
            mTransit.setNoDataStyle(null);
            mTransit.setText("暂无订单，赶快去下单吧");

        } else {
            mTransit.setVisibility(View.GONE);
        }

        // The adapter is built once around the mOrders list present at that moment; later calls
        // only notify it.
        if (mListAdpater == null) {
            mListAdpater = new BaseRecyclerAdapter<OrderItemEntity>(mOrders, R.layout.order_item) {
                // A value of -1 means no layout listener is registered yet, 0 means one is
                // registered but nothing is measured, and a positive value is the measured row
                // height.
                int itemHeight = -1;

                @Override
                protected void onEventBind(ViewDataBinding binder, int position, OrderItemEntity data) {
                    OrderItemBinding tBinder = (OrderItemBinding) binder;

                    ImageLoader.display(tBinder.pic, data.getCompanyPicUrl(), true);

                    String orderType = data.getOrderType();

                    // Order type codes 4 to 8 get the disabled text colour; every other value,
                    // including null, gets red.
                    if ("4".equals(orderType) || "5".equals(orderType) || "6".equals(orderType) || "7".equals(orderType) || "8".equals(orderType)) {
                        tBinder.status.setTextColor(getResources().getColor(R.color.order_item_dia_disable_word));
                    } else {
                        tBinder.status.setTextColor(getResources().getColor(R.color.font_red));
                    }

                    // Runs for the first bound row only, so just one global-layout listener is
                    // ever added.
                    if (itemHeight == -1) {
                        itemHeight = 0;

                        tBinder.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                itemHeight = tBinder.getRoot().getMeasuredHeight();

                                int footerHeight = mFooterView.getMeasuredHeight();

                                // Layout passes can report 0 before the views are measured, so the
                                // listener stays until both heights are positive and then removes
                                // itself.
                                if (itemHeight > 0 && footerHeight > 0) {
                                    tBinder.getRoot().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                    int itemMargin = getResources().getDimensionPixelSize(R.dimen.margin_normal_size);

                                    // Estimates the full list height from one row. For example,
                                    // 200px rows plus a 20px margin over 10 items give 2200px;
                                    // with a 100px footer, 2300px exceeds a 1920px screen, so the
                                    // fixed footer is hidden and an inflated copy becomes the
                                    // adapter's footer after the rows.
                                    int conTotalHeight = (itemHeight + itemMargin) * getItemCount();

                                    if (App.getInstance().mScreenHeight < conTotalHeight + footerHeight) {
                                        mFooterView.setVisibility(View.GONE);
                                        mListAdpater.setFooterView(LayoutInflater.from(OrderListActivity.this).inflate(R.layout.order_list_footer, mList, false));
                                    }
                                }
                            }
                        });
                    }

                    // Both branches set visibility because row views are recycled; otherwise a
                    // button state left over from another order would stay as it was.
                    if (data.checkIsWaitPay()) {
                        tBinder.btn.setVisibility(View.VISIBLE);
                        tBinder.btn.setOnClickListener(new SingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                toastMsg("fukuan");
                            }
                        });
                    } else {
                        tBinder.btn.setVisibility(View.GONE);
                    }
                }
            };

            mList.setLayoutManager(new LinearLayoutManager(this));
            mList.setAdapter(mListAdpater);
        } else {
            mListAdpater.notifyDataSetChanged();
        }
    }
}
