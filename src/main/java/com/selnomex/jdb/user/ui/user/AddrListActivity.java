/*
 * Lists the user's delivery addresses passed in the intent and lets the user pick, add, edit,
 * delete or make one the default. Tapping a row returns that entity as the result. A long press
 * opens a dialog whose choices call NetController.setDefaultAddr or delAddr, or open
 * AddrDetailActivity. Saved edits come back through onActivityResult and are applied by position
 * to mAddrs. The adapter holds that same list, so refreshView only has to notify it. If the
 * address the caller passed as current is deleted, back returns RESULT_OK instead of a plain
 * cancel.
 */
package com.selnomex.jdb.user.ui.user;

import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnomex.jdb.user.Constant;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.base.BaseRecyclerAdapter;
import com.selnomex.jdb.user.bean.AddrEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.databinding.UserAddrListItemBinding;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.widget.SingleClickListener;
import com.selnomex.jdb.user.widget.TransitView;

import java.util.ArrayList;
import java.util.List;

public class AddrListActivity extends BaseActivity {

    List<AddrEntity> mAddrs;
    AddrEntity mCurrentAddr;// current active addr
    private RecyclerView mList;
    private BaseRecyclerAdapter mListAdpater;
    private TextView mRightBtn;
    private TransitView mTransit;
    /**
     * True when no current address was passed in, or when it has been deleted here. It only ever
     * goes from false to true.
     */
    boolean isCurrentDeleted = false;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.user_addr_list);
        setTitle("收货地址");

        // The cast is unchecked. A missing list is replaced by an empty one so later add, set and
        // size calls need no null checks.
        mAddrs = (List<AddrEntity>) getIntent().getSerializableExtra("howard_jdb_key_normal");
        if (mAddrs == null) {
            mAddrs = new ArrayList<>();
        }
        mCurrentAddr = (AddrEntity) getIntent().getSerializableExtra("howard_jdb_key_normal1");
        isCurrentDeleted = mCurrentAddr == null;

        mTransit = (TransitView) findViewById(R.id.transit);
        mList = (RecyclerView) findViewById(R.id.list);
        mRightBtn = (TextView) findViewById(R.id.title_right_btn);
        mRightBtn.setText("新增");
        mRightBtn.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // -1 opens the detail screen in add mode.
                turnToDetail(-1);
            }
        });

        refreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_ADDR_SELECT_BACK is the request code used in turnToDetail.
        if (resultCode == RESULT_OK && requestCode == Constant.RESULT_ADDR_SELECT_BACK) {
            // The string position echoed back by AddrDetailActivity decides the change: -1
            // appends, and "2" replaces the third entry.
            int pos = Integer.parseInt(data.getStringExtra("howard_jdb_key_normal1"));
            AddrEntity addr = (AddrEntity) data.getSerializableExtra("howard_jdb_key_normal2");
            if (pos == -1) {
                mAddrs.add(addr);
            } else {
                mAddrs.set(pos, addr);
            }
            refreshView();

        }
    }

    @Override
    public void onBackPressed() {
        if (isCurrentDeleted) {
            // Finishing with RESULT_OK and no extras differs from the default back, which leaves
            // the result cancelled.
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    final void refreshView() {
        // An empty list shows the no-data view instead of the RecyclerView content.
        if (mAddrs == null || mAddrs.size() == 0) {
            mTransit.setVisibility(View.VISIBLE);
            mTransit.setNoDataStyle(null);
            mTransit.setText("暂无地址，请添加一个吧");
        } else {
            mTransit.setVisibility(View.GONE);
        }

        // Adding stops at five: once the list has more than 4 entries the add button is hidden.
        // Editing and deleting stay available.
        if (mAddrs != null && mAddrs.size() > 4) {
            mRightBtn.setVisibility(View.GONE);
        } else {
            mRightBtn.setVisibility(View.VISIBLE);
        }

        // The adapter is built once around the mAddrs list object itself. Later calls only notify
        // it, which works because every change mutates that list in place rather than replacing
        // it.
        if(mListAdpater==null) {
            mListAdpater = new BaseRecyclerAdapter<AddrEntity>(mAddrs, R.layout.user_addr_list_item) {

                @Override
                protected void onEventBind(ViewDataBinding binder, final int position, final AddrEntity data) {
                    final UserAddrListItemBinding tBinder = (UserAddrListItemBinding) binder;
                    // The default badge follows each entity's isDefault flag, so rebinding after
                    // setDefault or setNormal updates it.
                    if (data.isDefault()) {
                        tBinder.defaultAddr.setVisibility(View.VISIBLE);
                    } else {
                        tBinder.defaultAddr.setVisibility(View.GONE);
                    }

                    // Tapping a row returns the bound entity to the caller and closes this screen.
                    tBinder.getRoot().setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("howard_jdb_key_normal", data);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });

                    tBinder.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            new PicSelectDialog(AddrListActivity.this,new PicSelectDialog.SelectListener() {
                                @Override
                                public void onSelect(int id) {
                                    if (id == R.id.gallery) {//default
                                        showProgressDialog();
                                        NetController.setDefaultAddr(data.getId(),SharedPreUtil.getUserName(AddrListActivity.this),new NetController.DefaultNetCallback() {
                                            @Override
                                            public void onNetComplete(ResultEntity result) {
                                                dismissProgressDialog();

                                                if (result.getIsSuccess()) {
                                                    // Walks the whole list so that only the long-pressed
                                                    // index becomes default and every other entry is set
                                                    // normal. For example, position 1 of 3 gives normal,
                                                    // default, normal.
                                                    int index = 0;
                                                    for (AddrEntity o : mAddrs) {
                                                        if (index == position) {
                                                            o.setDefault();
                                                        }else {
                                                            o.setNormal();
                                                        }
                                                        index+=1;
                                                    }
                                                    refreshView();
                                                }else {
                                                    toastMsg(result.getMsg());
                                                }

                                            }
                                        });
                                    }else if (id == R.id.camera) {//edit
                                        // Edit reuses the add flow with the row index, so the
                                        // result replaces this entry.
                                        turnToDetail(position);
                                    } else if (id == R.id.cancel) {//del
                                        showProgressDialog();
                                        NetController.delAddr(data.getId(),new NetController.DefaultNetCallback() {
                                            @Override
                                            public void onNetComplete(ResultEntity result) {
                                                dismissProgressDialog();

                                                if (result.getIsSuccess()) {
                                                    // The id check must run before remove, while
                                                    // position still points at the entry being deleted.
                                                    // Once the flag is true, it is not checked again.
                                                    if(!isCurrentDeleted){
                                                        if(mCurrentAddr !=null && mCurrentAddr.getId().equals(mAddrs.get(position).getId())){
                                                            isCurrentDeleted = true;
                                                        }
                                                    }
                                                    // Removing shifts later entries down one index.
                                                    // refreshView rebinds them so their listeners get
                                                    // the new positions.
                                                    mAddrs.remove(position);
                                                    refreshView();
                                                }else {
                                                    toastMsg(result.getMsg());
                                                }

                                            }
                                        });

                                    }
                                }
                            }).delStyle().show();

                            // Returning true consumes the long press, so the row's click listener
                            // does not also fire.
                            return true;
                        }
                    });


                }
            };

            mList.setLayoutManager(new LinearLayoutManager(this));
            mList.setAdapter(mListAdpater);

        }else {
            // The list was already changed in place, so a full notify is enough to redraw it.
            mListAdpater.notifyDataSetChanged();
        }


    }

    final void turnToDetail(int position) {
        Intent intent = new Intent(AddrListActivity.this, AddrDetailActivity.class);
        // -1 means add mode. It sends an add title and, when the list is empty, the marker that
        // makes the detail screen send enabel "1".
        if (position == -1) {
            intent.putExtra("howard_jdb_key_normal1", "新增收货地址");

            if (mAddrs == null || mAddrs.size() == 0) {
                intent.putExtra("howard_jdb_key_normal4", "empty");
            }
        } else {
            intent.putExtra("howard_jdb_key_normal1", "编辑收货地址");
            // Edit mode passes the entity and its index as a string so the result can replace it
            // in place.
            intent.putExtra("howard_jdb_key_normal2", mAddrs.get(position));
            intent.putExtra("howard_jdb_key_normal3", "" + position);
        }
        // The same request code is checked in onActivityResult before the returned extras are
        // read.
        startActivityForResult(intent, Constant.RESULT_ADDR_SELECT_BACK);
    }
}
