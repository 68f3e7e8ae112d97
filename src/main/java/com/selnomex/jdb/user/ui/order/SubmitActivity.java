/*
 * Runs an order form for one organization: it loads the order setup data and the user's addresses,
 * lets the user pick a kind, a time, a sampling method and a sample count, and submits the order.
 * onCreate checks the organization passed in the intent and the stored user name, then starts
 * requestOrderInitInfo and requestAddrs. The first leads to initView, which validates the data and
 * fills four grids built on OrderGridAdapter. The price fields are shared by setYbPrice and
 * setTotalPrice, which redraw the totals after every change, and onSubmit sends those totals.
 * Login and address picking come back through onActivityResult.
 */
package com.selnomex.jdb.user.ui.order;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.selnomex.jdb.user.BR;
import com.selnomex.jdb.user.Constant;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.base.BaseNormalAdapter;
import com.selnomex.jdb.user.bean.AddrEntity;
import com.selnomex.jdb.user.bean.OrderSubmitEntity;
import com.selnomex.jdb.user.bean.OrderSubmitTypeEntity;
import com.selnomex.jdb.user.bean.OrderSubmitTypeTimeEntity;
import com.selnomex.jdb.user.bean.OrganizationDetailEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.databinding.OrderSubmitBinding;
import com.selnomex.jdb.user.databinding.OrderSubmitCheckerItemBinding;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.ui.user.AddrListActivity;
import com.selnomex.jdb.user.ui.user.LoginActivity;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.util.StringUtil;
import com.selnomex.jdb.user.widget.SingleClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubmitActivity extends BaseActivity {

    /**
     * Server address list, passed to the address picker; it stays null until a load succeeds with
     * data.
     */
    private List<AddrEntity> mAddrs;
    /**
     * Address shown on screen and sent with the order; onSubmit refuses to run while this is null.
     */
    private AddrEntity mSelectAddr;
    private String mUserName = null;
    private OrganizationDetailEntity mCompany = null;

    OrderSubmitBinding mBinding;
    private LayoutInflater mInflater;
    /**
     * Sample count; onSub keeps it at 1 or more.
     */
    private int cnt = 1;
    /**
     * timePrice is the chosen time's price, ybPrice the per-sample price, yhPrice the server
     * discount, sjYhPrice the discount actually subtracted in setTotalPrice, and totalPrice that
     * method's result.
     */
    private float timePrice, yhPrice, sjYhPrice, ybPrice, totalPrice;
    /**
     * payType starts as "1", but initView sets it to "2" and the pay grid keeps it there.
     */
    private String appraisalType, samplingType, payType = "1", appraisalTime;

    /**
     * Order setup data; checkValidData trims its kinds list in place, so the grids see only the
     * kinds that were kept.
     */
    OrderSubmitEntity mEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.order_submit);
        mInflater = LayoutInflater.from(this);
        setTitle("提交订单");
        // Without an organization id nothing loads, and the placeholder's action closes the
        // screen.
        mCompany = (OrganizationDetailEntity) getIntent().getSerializableExtra("howard_jdb_key_normal");
        mUserName = SharedPreUtil.getUserName(this);
        if (mCompany == null || TextUtils.isEmpty(mCompany.getId())) {
            mBinding.transit.setNoDataStyle(() -> finish());
            mBinding.transit.setText("服务器君返回没有返回机构ID，请联系管理员");
            return;
        }
        // With no stored user name the placeholder offers login, and the result comes back as
        // REQUEST_CODE_NORMAL.
        if (TextUtils.isEmpty(mUserName)) {
            mBinding.transit.setUnLoginStyle(() ->
                    startActivityForResult(new Intent(this, LoginActivity.class), Constant.REQUEST_CODE_NORMAL));
            return;
        }
        // The two requests run independently; setAddress only touches the address views, so their
        // completion order does not matter.
        requestOrderInitInfo();
        requestAddrs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_ADDR_SELECT_BACK is the address picker. A returned address becomes the selection and is added to
        // mAddrs unless an entry with the same id is already there, so the list passed back to the
        // picker stays complete.
        if (requestCode == Constant.RESULT_ADDR_SELECT_BACK) {
            AddrEntity addr = data == null ? null : (AddrEntity) data.getSerializableExtra("howard_jdb_key_normal");
            if (addr != null) {
                mSelectAddr = addr;
                setAddress();
                // The list is still null when its request failed or returned no data.
                if (mAddrs == null) {
                    mAddrs = new ArrayList<>();
                }
                boolean isHave = false;
                for (AddrEntity a : mAddrs) {
                    if (a.getId().equals(mSelectAddr.getId())) {
                        isHave = true;
                        break;
                    }
                }
                if (!isHave) {
                    mAddrs.add(mSelectAddr);
                }
            } else if (resultCode == RESULT_OK) {
                NetController.getAddrList(mUserName, new NetController.DefaultNetCallback() {
                    @Override
                    public void onNetComplete(ResultEntity result) {
                        if (result.getIsSuccess()) {
                            mAddrs = ((List<AddrEntity>) result.getData());
                            if (mAddrs != null) {
                                boolean hasDefault = false;
                                for (AddrEntity addr : mAddrs) {
                                    if ("1".equals(addr.getEnabel())) {
                                        mSelectAddr = addr;
                                        hasDefault = true;
                                        break;
                                    }
                                }
                                if (!hasDefault) {
                                    mSelectAddr = null;
                                }
                            }
                            setAddress();
                        }
                    }
                });
            }
        } else if (requestCode == Constant.REQUEST_CODE_NORMAL) {
            mUserName = SharedPreUtil.getUserName(this);
            if (TextUtils.isEmpty(mUserName)) {
                mBinding.transit.setUnLoginStyle(() ->
                        startActivityForResult(new Intent(this, LoginActivity.class), Constant.REQUEST_CODE_NORMAL));
                return;
            } else {
                requestOrderInitInfo();
                requestAddrs();
            }
        }
        // super is skipped only when the login branch returns early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * mCompany must be non-null here. On a failed call or null data, the placeholder offers a
     * retry that calls this method again. On success the placeholder is hidden and initView builds
     * the form.
     */
    final void requestOrderInitInfo() {
        mBinding.transit.setLoadingStyle();
        NetController.getOrderPrepare(mUserName, mCompany.getId(), new NetController.DefaultNetCallback() {
            @Override
            public void onNetComplete(ResultEntity result) {
                if (result.getIsSuccess()) {
                    mEntity = (OrderSubmitEntity) result.getData();
                    if (mEntity == null) {
                        mBinding.transit.setNoDataStyle(() -> requestOrderInitInfo());
                        mBinding.transit.setText("请求订单初始化信息失败啦");
                    } else {
                        mBinding.transit.setVisibility(View.GONE);
                        initView();
                    }
                } else {
                    mBinding.transit.setNoDataStyle(() -> requestOrderInitInfo());
                    mBinding.transit.setText("请求订单初始化信息失败啦");
                }
            }
        });
    }

    /**
     * Selects the first address whose getEnabel is "1". If none is marked, the previous
     * mSelectAddr stays. A failed call changes nothing and offers no retry.
     */
    private void requestAddrs() {
        NetController.getAddrList(mUserName, new NetController.DefaultNetCallback() {
            @Override
            public void onNetComplete(ResultEntity result) {
                if (result.getIsSuccess()) {
                    mAddrs = ((List<AddrEntity>) result.getData());
                    if (mAddrs != null) {
                        for (AddrEntity addr : mAddrs) {
                            if ("1".equals(addr.getEnabel())) {
                                mSelectAddr = addr;
                                break;
                            }
                        }
                    }
                    setAddress();
                }
            }
        });
    }

    /**
     * Switches between the address card and the prompt to choose one.
     */
    private void setAddress() {
        if (mSelectAddr == null) {
            mBinding.addShow.setVisibility(View.GONE);
            mBinding.addChoose.setVisibility(View.VISIBLE);
        } else {
            mBinding.addShow.setVisibility(View.VISIBLE);
            mBinding.addChoose.setVisibility(View.GONE);
            setAddInfo();
        }
    }

    /**
     * Returns null when the data is usable, otherwise the first error message found.
     * do/while(false) lets each check break out to the single return.
     */
    private String checkValidData() {
        String msg = null;
        do {
            if (mEntity == null) {
                msg = "服务器君返回数据为空！";
                break;
            }
            // Checked here because initView later parses getMinus as an integer.
            if (!StringUtil.isNum(mEntity.getMinus())) {
                msg = "服务器君返回的优惠价格不为数字！";
                break;
            }
            List<String> sampling = mEntity.getSamplingTypes();
            if (sampling == null || sampling.size() == 0) {
                msg = "服务器君返回的取样方式为空！";
                break;
            }
            List<OrderSubmitTypeEntity> types = mEntity.getKinds();
            if (types == null || types.size() == 0) {
                msg = "服务器君返回鉴定类别为空！";
                break;
            }
            // drop every kind whose price or any time price is not a number
            OrderSubmitTypeEntity[] kindsCopy = new OrderSubmitTypeEntity[types.size()];
            // The loop walks an array copy, so removing items from types inside it does not
            // disturb the iteration.
            types.toArray(kindsCopy);
            for (OrderSubmitTypeEntity kind : kindsCopy) {
                if (kind == null || !StringUtil.isNum(kind.getPrice())) {
                    types.remove(kind);
                    continue;
                }
                List<OrderSubmitTypeTimeEntity> times = kind.getAppraisalDates();
                // A kind with a null or empty time list is dropped as well. Example: kinds A(price
                // "10", times ["5"]) and B(price "x") leave only A.
                if (times == null || times.size() == 0) {
                    types.remove(kind);
                    continue;
                }
                for (OrderSubmitTypeTimeEntity time : times) {
                    if (!StringUtil.isNum(time.getMoney())) {
                        types.remove(kind);
                        break;
                    }
                }
            }
            // Reached only if no earlier check broke out; an empty list here means every kind was
            // dropped.
            if (types.size() == 0) {
                msg = "服务器君没有返回合法的鉴定类别！";
            }
        } while (false);
        return msg;
    }

    final void initView() {
        // A validation error is shown with a retry that reloads the setup data from the server.
        String err = checkValidData();
        if (!TextUtils.isEmpty(err)) {
            mBinding.transit.setNoDataStyle(() -> requestOrderInitInfo());
            mBinding.transit.setText(err);
            return;
        }
        mBinding.transit.setVisibility(View.GONE);
        try {
            //初始化
            sjYhPrice = yhPrice;
            appraisalType = mEntity.getKinds().get(0).getName();
            samplingType = mEntity.getSamplingTypes().get(0);
            appraisalTime = mEntity.getKinds().get(0).getAppraisalDates().get(0).getWorkDateNum();
            // timePrice must be set before setYbPrice, because that method calls
            // setTotalPrice(-1), which keeps timePrice and adds it to the total.
            timePrice = getPrice(mEntity.getKinds().get(0).getAppraisalDates().get(0).getMoney());
            setYbPrice(mEntity.getKinds().get(0).getPrice());
        } catch (Exception e) {
            mBinding.transit.setVisibility(View.VISIBLE);
            mBinding.transit.setNoDataStyle(() -> requestOrderInitInfo());
            mBinding.transit.setText("服务器君返回的数据有误，请重新加载");
            return;
        }

        // Kept in a field so the kind grid can swap in the chosen kind's times.
        mTimeAdapter = new OrderGridAdapter(this, mEntity.getKinds().get(0).getAppraisalDates()) {
            @Override
            protected void setTargetVariable(int position, Object data) {
                OrderSubmitTypeTimeEntity entity = ((OrderSubmitTypeTimeEntity) data);
                binding.setName(entity.getWorkDateNum());
                // The last time in the list gets the urgent tag.
                if (position == getCount() - 1) {
                    binding.setVariable(BR.tag, "(加急)");
                } else {
                    binding.setTag("");
                }
            }

            @Override
            protected boolean onItemClickChanged(int position, Object data) {
                OrderSubmitTypeTimeEntity entity = ((OrderSubmitTypeTimeEntity) data);
                float price = getPrice(entity.getMoney());
                // Returning false makes the adapter keep the previously checked time.
                if (price == -1) {
                    return false;
                }
                setTotalPrice(price);
                appraisalTime = entity.getWorkDateNum();
                return true;
            }
        };
        mBinding.timeGrid.setAdapter(mTimeAdapter);
        mBinding.typeGrid.setAdapter(new OrderGridAdapter(this, mEntity.getKinds()) {
            @Override
            protected void setTargetVariable(int position, Object data) {
                binding.setName(((OrderSubmitTypeEntity) data).getName());
            }

            @Override
            protected boolean onItemClickChanged(int position, Object data) {
                OrderSubmitTypeEntity entity = ((OrderSubmitTypeEntity) data);
                appraisalType = entity.getName();
                // refreshData resets the checked time to position 0, which matches the first-time
                // values set next.
                mTimeAdapter.refreshData(entity.getAppraisalDates());
                // The times grid starts again at the new kind's first time.
                appraisalTime = entity.getAppraisalDates().get(0).getWorkDateNum();
                timePrice = getPrice(entity.getAppraisalDates().get(0).getMoney());
                // setYbPrice always returns true, so a kind click is always accepted, and it
                // recomputes the total with the new timePrice.
                return setYbPrice(entity.getPrice());
            }

        });
        mBinding.recvGrid.setAdapter(new OrderGridAdapter(this, mEntity.getSamplingTypes()) {
            @Override
            protected void setTargetVariable(int position, Object data) {
                binding.setName((String) data);
                if (position == 0) {
                    // The first sampling option is tagged as recommended.
                    binding.setTag("（推荐采用）");
                } else {
                    binding.setTag("");
                }
            }

            @Override
            protected boolean onItemClickChanged(int position, Object data) {
                samplingType = (String) data;
                return super.onItemClickChanged(position, data);
            }
        });
        // Only one payment option is offered, and payType is "2" whatever is clicked.
        List<String> payes = new ArrayList<>();
        payes.add("当面支付给鉴定机构");
        payType = "2";
        // The discount is read as a whole number of yuan.
        yhPrice = Integer.parseInt(mEntity.getMinus());
        mBinding.payGrid.setAdapter(new OrderGridAdapter(this, payes) {
            final String tag = yhPrice > 0 ? "（立减" + yhPrice + "元）" : null;

            @Override
            protected void setTargetVariable(int position, Object data) {
                binding.setName((String) data);
            }

            @Override
            protected boolean onItemClickChanged(int position, Object data) {
                // This zeroes the applied discount and redraws the total. With a single item
                // already checked at position 0, ourView's click handler only re-checks it and
                // never calls this.
                sjYhPrice = 0;
                payType = "2";
                setTotalPrice(-1);
                return super.onItemClickChanged(position, data);
            }
        });
        mBinding.transit.setVisibility(View.GONE);
    }

    private OrderGridAdapter mTimeAdapter;

    /**
     * Radio-style grid adapter with one checked position per grid, starting at 0. Subclasses fill
     * the row through binding and may refuse a change from onItemClickChanged.
     */
    abstract class OrderGridAdapter extends BaseNormalAdapter {

        protected int lastCheckPosition = 0;
        /**
         * Holds the binding of the row being bound, set in ourView just before setTargetVariable,
         * so subclasses should use it only inside that method.
         */
        protected OrderSubmitCheckerItemBinding binding;

        public OrderGridAdapter(Context context, List dataList) {
            super(context, dataList);
        }

        @Override
        protected View ourView(int position, Object data, View view, ViewGroup parent) {
            // The row's binding is stored as the view's tag, so recycled views reuse it.
            if (view == null) {
                binding = DataBindingUtil.inflate(mInflater, R.layout.order_submit_checker_item, parent, false);
                view = binding.getRoot();
                view.setTag(binding);
            } else {
                binding = (OrderSubmitCheckerItemBinding) view.getTag();
            }

            if (lastCheckPosition == position) {
                binding.checker.setChecked(true);
            } else {
                binding.checker.setChecked(false);
            }
            setTargetVariable(position, data);
            // The listener captures this bind's position and data, so a click acts on the row as
            // it was last bound.
            binding.checker.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {

                    // Clicking the checked item just forces it to stay checked.
                    if (lastCheckPosition == position) {
                        ((RadioButton) v).setChecked(true);
                    } else {
                        if (onItemClickChanged(position, data)) {
                            lastCheckPosition = position;
                        }
                        // notifyDataSetChanged runs even when the change is refused, so the
                        // clicked radio button is redrawn to match lastCheckPosition.
                        notifyDataSetChanged();
                    }
                }
            });
            return view;
        }

        /**
         * Replaces BaseNormalAdapter's mList and moves the selection back to the first item.
         */
        void refreshData(List data) {
            mList = data;
            lastCheckPosition = 0;
            notifyDataSetChanged();
        }

        /**
         * By default every change is accepted.
         */
        protected boolean onItemClickChanged(int position, Object data) {
            return true;
        }

        protected abstract void setTargetVariable(int position, Object data);
    }

    /**
     * When getPrice yields -1, the previous ybPrice stays; onSub and onAdd pass "-1" to recompute
     * for a new count. Example: ybPrice 100 and cnt 3 show ￥300.0.
     */
    private boolean setYbPrice(String str) {
        float price = getPrice(str);
        if (price != -1) {
            ybPrice = price;
        }
        mBinding.ybCost.setText("￥" + (ybPrice * cnt));
        mBinding.ybUnit.setText(ybPrice + "元/样本，一个样本起");
        setTotalPrice(-1);
        return true;
    }

    /**
     * -1 keeps the current timePrice. Example: ybPrice 100, cnt 2, timePrice 50 and sjYhPrice 20
     * give 230.0. A result of 0 or less becomes 0.01.
     */
    private void setTotalPrice(float price) {
        if (price != -1) {
            timePrice = price;
        }
        totalPrice = ybPrice * cnt + timePrice - sjYhPrice;
        if (totalPrice <= 0) {
            totalPrice = 0.01f;
        }
        mBinding.jdCost.setText("￥" + totalPrice);
    }

    /**
     * Empty or non-numeric text shows a toast and returns -1, which the callers treat as "no
     * price".
     */
    private float getPrice(String str) {
        float price;
        if (!StringUtil.isNullOrEmpty(str) && StringUtil.isNum(str)) {
            price = Float.parseFloat(str);
        } else {
            toastMsg("服务器错误，价格必须为数字");
            price = -1;
        }
        return price;
    }

    /**
     * Requires mSelectAddr to be non-null; setAddress calls this only in that case.
     */
    private void setAddInfo() {
        mBinding.name.setText("收货人：" + mSelectAddr.getNickName());
        mBinding.addr.setText("收货地址：" + mSelectAddr.getAddress());
        mBinding.tel.setText(StringUtil.getHiddenCenterPhoneNuber(mSelectAddr.getPhone()));
    }

    /**
     * The result comes back through onActivityResult with request code RESULT_ADDR_SELECT_BACK.
     */
    public void onAddSelect(View view) {
        // The current list, which may be null, and the current selection are passed to the picker.
        Intent intent = new Intent(this, AddrListActivity.class);
        intent.putExtra("howard_jdb_key_normal", (Serializable) mAddrs);
        intent.putExtra("howard_jdb_key_normal1", mSelectAddr);
        startActivityForResult(intent, Constant.RESULT_ADDR_SELECT_BACK);
    }

    public void onSub(View view) {
        if (cnt > 1) {
            cnt--;
            setYbPrice("-1");
            mBinding.num.setText("" + cnt);
        } else {
            toastMsg("至少选择一个样本");
        }
    }

    public void onAdd(View view) {
        cnt++;
        setYbPrice("-1");
        mBinding.num.setText("" + cnt);
    }

    /**
     * Sends ybPrice, the count, the total before discount (totalPrice + sjYhPrice) and after it.
     * Example: totalPrice 230 and sjYhPrice 20 send "250.0" and "230.0". On success the success
     * screen opens and this one closes; otherwise the server message is shown.
     */
    public void onSubmit(View view) {
        if (mSelectAddr == null) {
            toastMsg("请先选择收货地址");
            return;
        }
        showProgressDialog();
        NetController.OrderSubmit(mUserName, mCompany.getId(),
                mSelectAddr.getId(), appraisalType, samplingType, appraisalTime,
                ybPrice + "", cnt + "", (totalPrice + sjYhPrice) + ""
                , totalPrice + "", payType, "1", new NetController.DefaultNetCallback() {
                    @Override
                    public void onNetComplete(ResultEntity result) {
                        dismissProgressDialog();
                        if (result.getIsSuccess()) {
                            startActivity(new Intent(SubmitActivity.this, SuccessActivity.class));
                            finish();
                        } else {
                            toastMsg(result.getMsg());
                        }
                    }
                });
    }
}
