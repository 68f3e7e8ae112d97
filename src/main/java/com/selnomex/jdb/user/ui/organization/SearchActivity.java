/*
 * Searches organizations by keyword and shows the results in a list that loads more pages as the
 * user scrolls. A search starts from the keyboard's search action: the screen resets the page, the
 * flag for more pages and the loaded items, then calls request. Each answer is added to the shared
 * item list and passed to setUpView. setUpView builds the adapter and scroll listener on its first
 * call and only refreshes them afterwards. Scrolling to the end while more pages remain calls
 * request again for the next page.
 */
package com.selnomex.jdb.user.ui.organization;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnomex.jdb.user.Constant;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.base.BaseRecyclerAdapter;
import com.selnomex.jdb.user.bean.CityEntity;
import com.selnomex.jdb.user.bean.OrganizationItemEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.databinding.OrganizationHomeItemBinding;
import com.selnomex.jdb.user.databinding.OrganizationSearchBinding;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.net.NetUrl;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.widget.SingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity{

    /**
     * The same binding drives the search field, the close button, the loading or empty overlay
     * (transit) and the result list.
     */
    private OrganizationSearchBinding binding;
    private BaseRecyclerAdapter mAdapter;
    /**
     * Items from every page loaded for the current search, in arrival order; the adapter is given
     * this list.
     */
    private List<OrganizationItemEntity> mDatas = new ArrayList<>();
    /**
     * Keyword of the current search; it is sent unchanged with each page request, so later pages
     * follow the same search.
     */
    private String mKey = null;
    /**
     * Next page to ask the server for, counted from 1.
     */
    private int mCurrentPage = 1;
    /**
     * Whether the last answer suggested another page; the scroll listener loads more only while it
     * is true.
     */
    private boolean hasMore = true;
    private CityEntity mCity;
    /**
     * Counter of requests sent; each answer compares its own number with it to tell whether it is
     * still the latest.
     */
    private int mRequests = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.organization_search);
        mCity = SharedPreUtil.getCity();

        // The overlay stays hidden until the first search is made.
        binding.transit.setVisibility(View.GONE);

        binding.titleRightBtn.setOnClickListener(view -> onBackPressed());
        // Only the search action is handled and returns true; any other editor action returns
        // false, so the default handling still runs.
        binding.titleCenterTv.setOnEditorActionListener((TextView tv, int actionId, KeyEvent evt) -> {
            switch (actionId){
                case EditorInfo.IME_ACTION_SEARCH:{
                    mKey = binding.titleCenterTv.getText().toString();
                    // An empty keyword only shows a prompt and sends nothing.
                    if (TextUtils.isEmpty(mKey)){
                        toastMsg("请至少输入内容再搜索吧");
                    }else {
                        binding.transit.setVisibility(View.VISIBLE);
                        binding.transit.setLoadingStyle();
                        // A new search starts again from page 1 with an empty list, so earlier
                        // results are not mixed into the new ones.
                        mCurrentPage = 1;
                        hasMore = true;
                        if (mDatas != null) {
                            mDatas.clear();
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                        }
                        request(true);
                        // Hides the soft keyboard once the search has been sent.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
            }
            return false;
        });
    }

    private void request(boolean isRefresh){
        // The current page is sent and advances only when it brings results, so a failed page is
        // asked for again. Only the latest request's answer is used, so an answer for an earlier
        // search or page is dropped.
        final int request = ++mRequests;
        NetController.getOrgList(mKey, "", mCurrentPage+"", new NetController.DefaultNetCallback(){
            @SuppressWarnings("unchecked")
            @Override
            public void onNetComplete(ResultEntity result) {
                if (request != mRequests) return;
                if (result.getIsSuccess()){
                    List<OrganizationItemEntity> datas = (List<OrganizationItemEntity>) result.getData();
                    // An empty or missing page ends paging but still calls setUpView, so a first
                    // search with no hits shows the no-results text.
                    if (datas != null && datas.size() > 0) {
                        // If Page_Size were 15, a full page of 15 keeps paging on, while a page of
                        // 9 sets hasMore to false.
                        hasMore = datas.size() == NetUrl.Page_Size;// 返回满15条时认为还有下一页
                        mDatas.addAll(datas);
                        mCurrentPage++;
                    } else {
                        hasMore = false;
                    }
                    setUpView();
                }else {
                    // A failed first page replaces the screen with an error text; a failed later
                    // page only shows a toast and keeps the loaded items.
                    if (isRefresh){
                        binding.transit.setNoDataStyle(null);
                        binding.transit.setText("服务器君忙晕啦，请稍后再试");
                    }else {
                        toastMsg("加载更多失败");
                    }
                }
            }
        });
    }

    private void setUpView(){
        // With no items, the no-results text is shown and the list is left as it is.
        if (mDatas == null || mDatas.size() == 0){
            binding.transit.setVisibility(View.VISIBLE);
            binding.transit.setNoDataStyle(null);
            binding.transit.setText("没有找到相关机构哦");
            return;
        }
        // The adapter and its listeners are created on the first call only; later calls give the
        // adapter the list again and redraw it.
        if (mAdapter == null){
            mAdapter = new BaseRecyclerAdapter<OrganizationItemEntity>(mDatas, R.layout.organization_home_item){

                @Override
                protected void onEventBind(ViewDataBinding binder, int position, OrganizationItemEntity data) {
                    OrganizationHomeItemBinding tBinder = (OrganizationHomeItemBinding)binder;
                    tBinder.labels.setChild(data.getLabels());
                    // Tapping a row opens DetailActivity with that row's entity as an extra.
                    tBinder.getRoot().setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                            intent.putExtra("howard_jdb_key_normal", data);
                            startActivity(intent);
                        }
                    });
                }
            };
            binding.list.setLayoutManager(new LinearLayoutManager(this));
            binding.list.setAdapter(mAdapter);
            binding.list.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    switch (newState){
                        // Image loading pauses while the list moves and resumes once it stops, so
                        // images are not fetched for rows that only scroll past.
                        case RecyclerView.SCROLL_STATE_SETTLING:
                        case RecyclerView.SCROLL_STATE_DRAGGING:{
                            Glide.with(SearchActivity.this).pauseRequests();
                            break;
                        }
                        case RecyclerView.SCROLL_STATE_IDLE:{
                            Glide.with(SearchActivity.this).resumeRequests();
                            LinearLayoutManager lm = (LinearLayoutManager) binding.list.getLayoutManager();
                            // With 30 items at positions 0 to 29, this matches only when a row at
                            // position 30, after the last item, is visible.
                            if (hasMore && lm.findLastVisibleItemPosition() == mDatas.size()) request(false);
                            break;
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                }
            });
            mAdapter.setDefaultFooter(this);
        }else {
            mAdapter.setData(mDatas);
            mAdapter.notifyDataSetChanged();
        }
        // Hides the overlay once the list has items.
        binding.transit.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The caller receives result code RESULT_CODE_SEARCH_BACK. The fade animation set after finish() replaces the
        // default exit transition.
        setResult(Constant.RESULT_CODE_SEARCH_BACK);
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}
