/*
 * Shows a paged list of organizations for the saved city and falls back to a cached recommended
 * list when the city has none or a request fails. Refreshes start from onCreateView, onStart or a
 * hot-city tap; each one resets paging and leads to setUpView. setUpView builds the adapter once
 * and afterwards only swaps its data. It shows mData when that list has items and mTuijianData
 * otherwise. The isTjShow flag records which list is on screen: it sets the badge on each row,
 * adds or removes the hot-city header, and switches scroll-to-end paging on or off.
 */
package com.selnomex.jdb.user.ui.organization;

import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseFragment;
import com.selnomex.jdb.user.base.BaseRecyclerAdapter;
import com.selnomex.jdb.user.bean.CityEntity;
import com.selnomex.jdb.user.bean.OrganizationItemEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.bean.UserEntity;
import com.selnomex.jdb.user.databinding.OrganizationListItemBinding;
import com.selnomex.jdb.user.easemob.EaseMobSharedManager;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.net.NetUrl;
import com.selnomex.jdb.user.ui.msg.ChatActivity;
import com.selnomex.jdb.user.util.AppUtil;
import com.selnomex.jdb.user.util.DimenUtil;
import com.selnomex.jdb.user.util.ImageLoader;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.widget.DrawableCenterTextView;
import com.selnomex.jdb.user.widget.OrganizationLabels;
import com.selnomex.jdb.user.widget.SingleClickListener;
import com.selnomex.jdb.user.widget.TransitView;

import java.util.List;

public class ListFragment extends BaseFragment{

	/**
	 * City whose list is loaded; checkCityChange compares it with the saved city by name only.
	 */
	private CityEntity mCity;
	private RecyclerView mList;
	private BaseRecyclerAdapter mListAdpater;
	private List<OrganizationItemEntity> mData;

	TransitView mTransit;
	boolean isTjShow = false;// 是否创建了header
	List<OrganizationItemEntity> mTuijianData;
	private View mHeaderView;

	/**
	 * True only when the last successful page held exactly Page_Size items.
	 */
	private boolean hasMore = true;
	/**
	 * Next page to request, counted from 1.
	 */
	private int mCurrentPage = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = mInflater.inflate(R.layout.organization_list, container, false);

		setTitle("鉴定机构");

		mCity = SharedPreUtil.getCity();
		mTransit = (TransitView) mContentView.findViewById(R.id.transit);
		Bundle bundle = getArguments();
		// Without the "howard_jdb_key_normal" argument the back button is hidden; with it, a tap
		// finishes the host activity.
		if(bundle == null || bundle.getSerializable("howard_jdb_key_normal") == null){
			mContentView.findViewById(R.id.title_left_btn).setVisibility(View.GONE);
		}else{
			mContentView.findViewById(R.id.title_left_btn).setOnClickListener(new SingleClickListener(){
				@Override
				public void onSingleClick(View v) {
					getActivity().finish();
				}
			});
		}

		// Without a saved city nothing is requested; once a city is saved, onStart's
		// checkCityChange starts the first load.
		if(mCity == null){
			mTransit.setNoDataStyle(null);
			mTransit.setText("请选择城市后再试哦");
		}else{
			requestOrgList(true);
		}
		return mContentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// After onCreateView loaded the saved city, mCity already matches it, so this does not
		// request again; a city changed while stopped triggers a refresh.
		checkCityChange(SharedPreUtil.getCity());
	}

	final void requestOrgList(final boolean isRefresh) {
		// Only a refresh resets paging and checks the network; a load-more goes straight to the
		// request.
		if(isRefresh){
			mTransit.setVisibility(View.VISIBLE);
			mTransit.setLoadingStyle();//显示加载

			mCurrentPage = 1;
			hasMore = true;
			// 判断网络状态
			if (!AppUtil.isNetWorkConnected()) {
				mTransit.setNoNetStyle(()->requestOrgList(isRefresh));
				return;
			}
		}
		// A refresh sends "1" and the next load-more sends "2". The page number advances only when
		// the request succeeds, so a failed page is asked for again. mCity must be non-null here.
		NetController.getOrgList("", mCity.getName(), mCurrentPage + "", new NetController.DefaultNetCallback() {

			@Override
			public void onNetComplete(ResultEntity result) {

				if (result.getIsSuccess()) {
					mCurrentPage++;
					List<OrganizationItemEntity> data = (List<OrganizationItemEntity>) result.getData();
					// A short page, e.g. one item fewer than Page_Size, sets hasMore false, and
					// scrolling no longer loads more.
					hasMore = data != null && data.size() == NetUrl.Page_Size;
					if(isRefresh){
						mData = data;

						// An empty first page for the city switches to the recommended list.
						if (mData == null || mData.size() == 0) {
							requestRecommendList();
							return;
						}
						setUpView();
					}else{
						// The counter has already advanced, so the next load-more asks for the
						// page after this empty one.
						if(data == null || data.size() == 0){
							toastMsg("加载更多数据失败");
							return;
						}
						// 添值并刷新界面
						mData.addAll(data);
						setUpView();
					}
				} else {
					// Any failed response, refresh or load-more, goes here; setUpView still shows
					// mData while it holds items.
					requestRecommendList();
				}
			}
		});
	}

	/*
	* 推荐机构
	* */
	private void requestRecommendList() {

		// Recommendations are fetched once and cached; later fallbacks reuse them without a
		// request.
		if (mTuijianData == null || mTuijianData.size()<=0) {

			NetController.getRecommendList(new NetController.DefaultNetCallback() {
				@Override
				public void onNetComplete(ResultEntity result) {

					if (result.getIsSuccess()) {

						mTuijianData = (List<OrganizationItemEntity>) result.getData();

						// With neither list available, the no-data view's retry starts a full city
						// refresh.
						if (mTuijianData == null || mTuijianData.size() == 0) {

							mTransit.setVisibility(View.VISIBLE);
							mTransit.setNoDataStyle(()->requestOrgList(true));
							mTransit.setText("啊哦，服务器君找不到数据呢");
							return;
						}

						setUpView();
					} else {
						mTransit.setVisibility(View.VISIBLE);
						mTransit.setNoDataStyle(()->requestOrgList(true));
						mTransit.setText("啊哦，服务器君找不到数据呢");
					}
				}
			});
		} else {
			setUpView();
		}
	}


	/**
	 * 设置List
	 */
	final void setUpView() {

		// The adapter is created on the first call only; the else branch swaps its data source on
		// later calls.
		if (mListAdpater == null) {
			mList = (RecyclerView) mContentView.findViewById(R.id.list);
			mListAdpater = new BaseRecyclerAdapter<OrganizationItemEntity>((mData == null || mData.size() == 0)?mTuijianData:mData,
					R.layout.organization_list_item) {

				// Text-body height measured on the first bound row; once known, every row's
				// picture is sized to a square of this side.
				int bodyHeight = 0;

				@Override
				protected void onEventBind(ViewDataBinding binder, int position, final OrganizationItemEntity data) {

					final OrganizationListItemBinding tBinder = ((OrganizationListItemBinding) binder);

					if (bodyHeight == 0) {
						tBinder.textBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// Each row bound before the first measurement registers its own
								// listener, and each removes itself after one call; the rebind
								// then runs the else branch and sizes the picture.
								tBinder.textBody.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								bodyHeight = tBinder.textBody.getMeasuredHeight();

								// 更新图片
								if (bodyHeight != 0)
									notifyItemChanged(position);
							}
						});
					} else {
						tBinder.pic.getLayoutParams().width = bodyHeight;
						tBinder.pic.getLayoutParams().height = bodyHeight;
					}

					// The badge appears on every row while the recommended list is shown.
					if (isTjShow) {
						tBinder.tjIcon.setVisibility(View.VISIBLE);
					} else {
						tBinder.tjIcon.setVisibility(View.GONE);
					}

					// 图片
					ImageLoader.display(tBinder.pic, data.getPicUrl(), true);
					// 标签
					tBinder.labels.setChild(data.getLabels());
					tBinder.labels.setChild(data.getLabels());

					//防止误点
					tBinder.dummy1.setOnClickListener(v -> {});
					// These empty listeners take the taps on these areas, so those taps do not
					// open the detail screen.
					tBinder.dummy2.setOnClickListener(v -> {});

					tBinder.chat.setOnClickListener(new SingleClickListener(){

						@Override
						public void onSingleClick(View v) {

							// Chat opens only when checkLoginState returns true; the target user
							// is built from the item's user name, name and picture.
							if (AppUtil.checkLoginState(ListFragment.this.getContext())) {
								UserEntity user = new UserEntity();
								user.setUserName(data.getUserName());
								user.setNickName(data.getName());
								user.setPicUrl(data.getPicUrl());
								Intent intent = new Intent(ListFragment.this.getContext(), ChatActivity.class);
								intent.putExtra("howard_jdb_key_normal", user);
								startActivity(intent);
							}
						}
					});

					tBinder.getRoot().setOnClickListener(new SingleClickListener() {

						@Override
						public void onSingleClick(View v) {
							Intent intent = new Intent(ListFragment.this.getActivity(), DetailActivity.class);
							intent.putExtra("howard_jdb_key_normal", data);
							startActivity(intent);
						}
					});

					// Every bind stores this item's name and picture in EaseMobSharedManager under
					// its user name.
					EaseMobSharedManager.updateTargetNickname(data.getUserName(),data.getName());
					EaseMobSharedManager.updateTargetPicUrl(data.getUserName(),data.getPicUrl());
				}
			};

			mList.setOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

					// Glide requests pause while the list moves and resume when it stops.
					switch(newState){
						case RecyclerView.SCROLL_STATE_IDLE://滑动停止
							Glide.with(getActivity()).resumeRequests();
							if(!isTjShow){
								//更多
								LinearLayoutManager lm = (LinearLayoutManager)  mList.getLayoutManager();
								// Loads the next page only for city results and only when the last
								// visible position equals mData.size(), one past the last data
								// index, e.g. 20 for 20 items.
								if(hasMore && (lm.findLastVisibleItemPosition() == mData.size())){
									requestOrgList(false);
								}
							}

							break;
						case RecyclerView.SCROLL_STATE_DRAGGING://拖拽
						case RecyclerView.SCROLL_STATE_SETTLING://惯性滑动
							Glide.with(getActivity()).pauseRequests();
							break;
					}
				}
			});
			mList.setLayoutManager(new LinearLayoutManager(getContext()));
			mList.setAdapter(mListAdpater);
			mListAdpater.setDefaultFooter(getContext());

		} else {
			mListAdpater.setData((mData == null || mData.size() == 0)?mTuijianData:mData);
			mListAdpater.notifyDataSetChanged();
		}

		// Recommendation mode: the header insert, the scroll to the top and the hiding of the
		// transit view all run 58 ms later on this thread.
		if (mData == null || mData.size() == 0) {
			isTjShow = true;
			new Handler().postDelayed(()-> {
				mListAdpater.setHeaderView(getHeaderView());
				mList.scrollToPosition(0);
				mTransit.setVisibility(View.GONE);
			}, 58);
		} else {
			// City results: the header is dropped and scroll-to-end paging is enabled.
			mListAdpater.removeHeaderView();
			isTjShow = false;
			mTransit.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates a new header on each call and fills it with one button per hot city.
	 */
	private View getHeaderView() {
		mHeaderView = mInflater.inflate(R.layout.organization_list_header, mList, false);
		 OrganizationLabels labels = (OrganizationLabels) mHeaderView.findViewById(R.id.cities);

		 // 修正控件
		 int width = (int) ((App.getInstance().mScreenWidth - DimenUtil.dip2Px(getActivity(), 10) * 5) / 4f);
		 String[] mHotCities = getResources().getStringArray(R.array.hot_cities_name);
		 for (final String hot : mHotCities) {

			 DrawableCenterTextView item = (DrawableCenterTextView) mInflater.inflate(R.layout.city_select_hot_item, labels, false);
			 item.getLayoutParams().width = width;
			 item.setText(hot);
			 item.setOnClickListener(new SingleClickListener() {

				 @Override
				 public void onSingleClick(View v) {
					 // -- 更新列表 -- //
					 // Saved like a city from the picker, so onStart keeps it.
					 SharedPreUtil.saveCity(new CityEntity(hot, ""));
					 // Reloads only when the tapped name differs from the current city's name.
					 checkCityChange(SharedPreUtil.getCity());
				 }
			 });
			 labels.addView(item);
		 }

		return mHeaderView;
	}

	private void checkCityChange(CityEntity city) {
		// A null city is ignored, and the same name causes no reload; a new name replaces mCity
		// and refreshes from page 1.
		if (city != null && (mCity == null || !city.getName().equals(mCity.getName()))) {
			mCity = city;

			// 更新列表
			requestOrgList(true);
		}
	}
}
