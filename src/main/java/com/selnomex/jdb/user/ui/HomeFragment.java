/*
 * Shows a city-scoped home screen: a server-loaded list of organizations under a header with a
 * banner pager and eight type shortcuts. onCreateView wires the title bar and pull-to-refresh,
 * then either opens the city picker (no stored city) or calls refresh. Each successful refresh
 * fills in two local banners when the server sends no ads, rebuilds the banner views, then
 * setUpView creates the list adapter once and only swaps data afterwards. The header, and with it
 * mPagerAdapter, exist only after the first successful load, which setUpView's update branch
 * depends on. Tapping the title animates AnimViewWrapper to widen the search box and then opens
 * search; returning from search runs the animation back.
 */
package com.selnomex.jdb.user.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnomex.jdb.user.Constant;
import com.selnomex.jdb.user.Home;
import com.selnomex.jdb.user.HomeHeader;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseFragment;
import com.selnomex.jdb.user.base.BaseRecyclerAdapter;
import com.selnomex.jdb.user.bean.CityEntity;
import com.selnomex.jdb.user.bean.HomeAdEntity;
import com.selnomex.jdb.user.bean.HomeEntity;
import com.selnomex.jdb.user.bean.OrganizationItemEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.databinding.OrganizationHomeItemBinding;
import com.selnomex.jdb.user.easemob.EaseMobSharedManager;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.ui.organization.DetailActivity;
import com.selnomex.jdb.user.ui.organization.ListActivity;
import com.selnomex.jdb.user.ui.organization.SearchActivity;
import com.selnomex.jdb.user.ui.organization.TypeActivity;
import com.selnomex.jdb.user.util.AppUtil;
import com.selnomex.jdb.user.util.DimenUtil;
import com.selnomex.jdb.user.util.ImageLoader;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.widget.AutoPlayViewPager;
import com.selnomex.jdb.user.widget.SingleClickListener;
import com.selnomex.jdb.user.widget.TransitView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class HomeFragment extends BaseFragment {
    Home binding;
    /**
     * Last server payload; it is overwritten on every completed request, even when the result
     * turns out unusable.
     */
    HomeEntity mData;
    /**
     * Built lazily on the first title tap rather than in onCreateView, so it reads view sizes
     * after layout has run.
     */
    private AnimViewWrapper mTitleAnimWrapper;
    /**
     * One ImageView per banner ad; the same list is cleared and refilled on each load because
     * mPagerAdapter reads it directly.
     */
    private List<ImageView> mPagerDatas;
    private PagerAdapter mPagerAdapter;
    /**
     * True while the two local fallback banners are shown; buildPagerDatas uses it to pick which
     * click handlers to attach.
     */
    boolean isDefaultBannerShow = false;
    private BaseRecyclerAdapter mAdapter;
    /**
     * Selected city, read from preferences; null until the user picks one, and every request needs
     * its name.
     */
    private CityEntity mCity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.home, container, false);
        mContentView = binding.getRoot();
        mCity = SharedPreUtil.getCity();
        setCityText();
        binding.titleCenterTv.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                binding.transit.setVisibility(View.GONE);
                if (mTitleAnimWrapper == null) {
                    mTitleAnimWrapper = new AnimViewWrapper(binding);
                }
                // Expands the title first; the search screen opens only when this animation ends.
                titleStateForwardToSearch(true);
            }
        });
        binding.titleLeftBtn.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(getContext(),CitySelectActivity.class);
                // The chosen city comes back through onActivityResult under REQUEST_CODE_NORMAL.
                startActivityForResult(intent,Constant.REQUEST_CODE_NORMAL);
            }
        });
        //下拉刷新
        binding.refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });
        binding.refresh.setColorSchemeColors(getResources().getColor(R.color.widget_button_normal));
        // 加载数据
        if (mCity == null){
            startActivityForResult(new Intent(getContext(),CitySelectActivity.class),Constant.REQUEST_CODE_NORMAL);
        }else {
            refresh(false);
        }
        return mContentView;
    }

    /**
     * A non-pull load shows the full-screen overlay and checks the network first; a pull refresh
     * skips both and relies on the swipe spinner. The no-network retry calls refresh again with
     * the same flag.
     */
    final void refresh(final boolean isPullRefresh){
        if (!isPullRefresh){
            binding.transit.setVisibility(View.VISIBLE);
            binding.transit.setLoadingStyle();
            if (!AppUtil.isNetWorkConnected()){
                binding.transit.setNoNetStyle(new TransitView.CallBack(){
                    @Override
                    public void onClick() {
                        refresh(isPullRefresh);
                    }
                });
                return;
            }
        }
        // mCity is still null when the city picker was left without a choice; like the first
        // load, the picker then opens again.
        if (mCity == null){
            // No request goes out here, so the spinner must be stopped explicitly or it would keep
            // spinning.
            binding.refresh.setRefreshing(false);
            startActivityForResult(new Intent(getContext(),CitySelectActivity.class),Constant.REQUEST_CODE_NORMAL);
            return;
        }
        NetController.index(mCity.getName(), new NetController.DefaultNetCallback() {
            @Override
            public void onNetComplete(ResultEntity result) {
                // The spinner stops on every completion, whether or not the data is usable.
                binding.refresh.setRefreshing(false);
                // result转换为实际的数据
                mData = (HomeEntity) result.getData();
                // 判断返回的数据是否是合格的数据
                if (mData != null && mData.getCompanys() != null && mData.getCompanys().size() != 0){
                    // Substitutes two local banners so the pager is never empty; buildPagerDatas
                    // gives the first a web page and the second the list screen.
                    if (mData.getAds() == null || mData.getAds().size() == 0){
                        List<HomeAdEntity> defaultAds = new ArrayList<>();
                        HomeAdEntity defaultAd1 = new HomeAdEntity();
                        HomeAdEntity defaultAd2 = new HomeAdEntity();
                        defaultAd1.setDefaultAdResource(R.drawable.default_banner_1);
                        defaultAd2.setDefaultAdResource(R.drawable.default_banner_2);
                        defaultAds.add(defaultAd1);
                        defaultAds.add(defaultAd2);
                        mData.setAds(defaultAds);
                        isDefaultBannerShow = true;
                    }else {
                        isDefaultBannerShow = false;
                    }
                    binding.transit.setVisibility(View.GONE);
                    // Pager views are built before setUpView because the header's adapter, and the
                    // update branch's notify, read mPagerDatas.
                    buildPagerDatas();
                    setUpView();
                }else {
                    // A failed pull refresh keeps the current list and only shows a toast; a full
                    // load instead switches the overlay to the no-data style with a retry that
                    // calls refresh(false).
                    if (isPullRefresh){
                        toastMsg("刷新失败");
                    }else {
                        binding.transit.setNoDataStyle(new TransitView.CallBack() {
                            @Override
                            public void onClick() {
                                refresh(false);
                            }
                        });
                        binding.transit.setText("啊哦，服务器君找不到数据呢");
                    }
                }
            }
        });
    }

    final void setUpView(){
        if (mAdapter == null){
            // Created only on the first successful load; header and footer are attached once here,
            // and later loads take the else branch.
            mAdapter = new BaseRecyclerAdapter<OrganizationItemEntity>(mData.getCompanys(),R.layout.organization_home_item) {
                @Override
                protected void onEventBind(ViewDataBinding binder, int position, final OrganizationItemEntity data) {
                    // Each bind sets the label chips and a click that opens DetailActivity with
                    // the whole item.
                    OrganizationHomeItemBinding tBinder = (OrganizationHomeItemBinding) binder;
                    tBinder.labels.setChild(data.getLabels());
                    tBinder.getRoot().setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            Intent intent = new Intent(getActivity(),DetailActivity.class);
                            intent.putExtra("howard_jdb_key_normal",data);
                            startActivity(intent);
                        }
                    });
                    //更新对象昵称和头像
                    EaseMobSharedManager.updateTargetNickname(data.getUserName(),data.getName());
                    EaseMobSharedManager.updateTargetPicUrl(data.getUserName(),data.getPicUrl());
                }
            };
            binding.list.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.list.setAdapter(mAdapter);
            // getHeaderView also creates mPagerAdapter, so this has to happen before any later
            // refresh reaches the else branch below.
            mAdapter.setHeaderView(getHeaderView());
            mAdapter.setDefaultFooter(getContext());
        }else {
            mAdapter.setData(mData.getCompanys());
            mAdapter.notifyDataSetChanged();
            // The pager adapter's getItemPosition returns POSITION_NONE, so this notify discards
            // every page and re-creates them from the rebuilt mPagerDatas.
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs mData with a non-null ad list, which refresh guarantees by adding the fallback ads
     * before calling this.
     */
    final void buildPagerDatas(){
        if (mPagerDatas == null){
            mPagerDatas = new ArrayList<>();
        }else {
            mPagerDatas.clear();
        }
        List<HomeAdEntity> ads = mData.getAds();
        int index = 0;
        for (final HomeAdEntity ad : ads) {
            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (isDefaultBannerShow){
                img.setImageResource(ad.getDefaultAdResource());
                // index only advances in the fallback branch: with the two default ads, the first
                // sees 0 and gets the web-page handler, the second sees 1 and gets the list
                // handler.
                if (index++ == 0){
                    img.setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            Intent intent = new Intent(getActivity(),WebViewActivity.class);
                            intent.putExtra("howard_jdb_key_normal0","file:///android_asset/protocol.html");
                            intent.putExtra("howard_jdb_key_normal1","用户协议");
                            startActivity(intent);
                        }
                    });
                }else {
                    img.setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            Intent intent = new Intent(getActivity(),ListActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }else {
                ImageLoader.display(img,ad.getPicUrl());
                img.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Type "0" opens clickUrl in the web view with the ad title; type "1"
                        // treats clickUrl as an organization id, wrapped in a new item that
                        // carries only that id; any other type makes the tap do nothing.
                        String type = ad.getAdType();
                        if ("0".equals(type)) {        // 广告为链接
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("howard_jdb_key_normal0", ad.getClickUrl());
                            intent.putExtra("howard_jdb_key_normal1", ad.getTitle());
                            startActivity(intent);
                        } else if ("1".equals(type)) { // 广告为单个公司(组织)
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            OrganizationItemEntity item = new OrganizationItemEntity();
                            item.setId(ad.getClickUrl());
                            intent.putExtra("howard_jdb_key_normal", item);
                            startActivity(intent);
                        }

                    }
                });
            }
            mPagerDatas.add(img);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The title collapses back only when the search screen returns RESULT_CODE_SEARCH_BACK as its result code; any
        // other result leaves it expanded.
        if (requestCode == Constant.RESULT_CODE_SEARCH_BACK && resultCode == requestCode){
            titleStateForwardToSearch(false);
        }else if(requestCode == Constant.REQUEST_CODE_NORMAL
                && resultCode == Activity.RESULT_OK){
            CityEntity city =
                    (CityEntity) data.getSerializableExtra("howard_jdb_key_normal");
            // A result without a city keeps the previous city and does not reload; the title text
            // is still refreshed below.
            if (city != null){
                mCity = city;
                // Persisting the city lets the next onCreateView load data directly instead of
                // opening the picker.
                SharedPreUtil.saveCity(mCity);
                refresh(false);
            }
            setCityText();
        }
    }

    private void setCityText() {
        if (mCity != null){
            binding.titleLeftBtn.setText(mCity.getName());
        }
    }

    /**
     * Animates the wrapper's percent to 100 (forward) or 0 (back) over 500 ms; with one target
     * value ObjectAnimator reads the start from getPercent, so a reverse run starts from wherever
     * the last run stopped.
     */
    private void titleStateForwardToSearch(final boolean isFoward) {
        ObjectAnimator animator = ObjectAnimator.ofInt(mTitleAnimWrapper
                ,"percent",isFoward ? 100 : 0);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Search opens only after the title has finished expanding; the reverse run starts
                // nothing. Request code RESULT_CODE_SEARCH_BACK pairs with the check in onActivityResult.
                if (isFoward){
                    startActivityForResult(new Intent(
                            getActivity(),
                            SearchActivity.class)
                            ,Constant.RESULT_CODE_SEARCH_BACK);
                    ((MainActivity)getActivity()).setTransitionAnim(R.anim.alpha_in,R.anim.alpha_out);
                }
            }
        });
        animator.start();
    }

    // 标题栏动画的属性包装，"percent"由ObjectAnimator反射调用
    private final class AnimViewWrapper{
        int percent;
        Home binding;
        /**
         * Ten dp in pixels; it serves as the floor for the left width and the center margin and as
         * the step for the center growth.
         */
        int tenDp= DimenUtil.dip2Px(getContext(),10);
        int leftWidth;
        int centerWidth;
        int centerMargin;
        ViewGroup.LayoutParams leftLp;
        ViewGroup.MarginLayoutParams centerLp;
        ViewGroup.LayoutParams rightLp;
        /**
         * Captures the layout params once; setPercent then edits these same objects in place.
         */
        AnimViewWrapper(Home binding){
            this.binding = binding;
            // The mode is MeasureSpec.UNSPECIFIED, so the left button reports its natural width
            // whatever the title bar allows. Only the left button is measured here; the center
            // width is whatever its last layout pass gave.
            int w = View.MeasureSpec.makeMeasureSpec(0
                    , View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0
                    , View.MeasureSpec.UNSPECIFIED);
            binding.titleLeftBtn.measure(w,h);
            leftWidth = binding.titleLeftBtn.getMeasuredWidth();
            centerWidth = binding.titleCenterTv.getMeasuredWidth();
            leftLp = binding.titleLeftBtn.getLayoutParams();
            centerLp = (ViewGroup.MarginLayoutParams) binding.titleCenterTv.getLayoutParams();
            rightLp = binding.titleRightBtn.getLayoutParams();
            centerMargin = centerLp.rightMargin;
        }

        /**
         * Interpolates the title widths by percent. Example with leftWidth 120, centerWidth 200,
         * centerMargin 40, tenDp 30 at percent 50: left max(60,30)=60, center 200+45=245, margin
         * max(30,20)=30, right (120-60)*0.5=30. At 100: left 30, center 290, margin 30, right 60;
         * at 0 the right button has width 0.
         */
        public void setPercent(int percent) {
            this.percent = percent;
            int left = Math.max((int) (leftWidth * (100 - percent) / 100f),tenDp);
            int center = (int) (centerWidth + tenDp * percent * 3 / 100f);
            int centerM = Math.max(tenDp,(int) (centerMargin * (100 - percent) / 100f));
            int right = (int) ((leftWidth - tenDp * 2) * percent / 100f);
            leftLp.width = left;
            centerLp.width = center;
            centerLp.rightMargin = centerM;
            rightLp.width = right;
            // Changing the params alone does not resize anything; requesting layout on the title
            // container applies all four changes at once.
            binding.titleContent.requestLayout();
        }

        /**
         * ObjectAnimator calls this to find the start value when only an end value is given.
         */
        public int getPercent() {
            return percent;
        }
    }

    /**
     * Each of the eight shortcuts opens TypeActivity with a fixed type label; the banner pager is
     * then set up in the same header.
     */
    public View getHeaderView() {
        HomeHeader hb = DataBindingUtil.inflate(LayoutInflater.from(getContext())
                ,R.layout.home_ad, binding.list,false);
        hb.jdTypeShk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnToType("上户口鉴定");
            }
        });
        hb.jdTypeGr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnToType("个人鉴定");
            }
        });
        hb.jdTypeSf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnToType("司法鉴定");
            }
        });
        hb.jdTypeYm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnToType("移民鉴定");
            }
        });
        hb.jdTypeTe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnToType("产前鉴定");
            }
        });
        hb.jdTypeDna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnToType("亲缘鉴定");
            }
        });
        hb.jdTypeGt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnToType("个体识别");
            }
        });
        hb.jdTypeJy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnToType("基因身份证");
            }
        });

        // This also assigns mPagerAdapter, so the field is null until the first header is built.
        initViewPager(hb);
        return hb.getRoot();
    }

    // 跳转到type页
    private void turnToType(String type) {
        // The label string itself is passed as the extra, so TypeActivity receives the displayed
        // type name.
        Intent intent = new Intent(getActivity(), TypeActivity.class);
        intent.putExtra("howard_jdb_key_normal", type);
        startActivity(intent);
    }

    /**
     * The adapter holds no copy and reads mPagerDatas at call time, so buildPagerDatas must have
     * filled the list before the pager asks for pages.
     */
    private void initViewPager(HomeHeader hb) {
        AutoPlayViewPager mAdvertView = hb.adPager;
        CircleIndicator indicator = hb.adMarkContent;
        mPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the ImageViews themselves, so the key returned by instantiateItem is
                // the view.
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // A refresh rebuilds every page, so the pager drops all the old ones.
                return POSITION_NONE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((AutoPlayViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the prebuilt ImageView for this position and returns it as the page key.
                View view = mPagerDatas.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                return mPagerDatas.size();
            }
        };
        mAdvertView.setAdapter(mPagerAdapter);
        mAdvertView.setAutoDisplayMod(true);
        // The indicator follows the pager, so it shows one dot per entry in mPagerDatas.
        indicator.setViewPager(mAdvertView);
    }
}
