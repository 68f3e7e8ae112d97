/*
 * Loads one organization's detail by the id of the item passed in the launching intent and lays it
 * out on a data-bound screen. onCreate sizes the thumbnails, makes the status bar translucent and
 * calls request, which shows loading, no-network or error states in the transit view and on
 * success calls setUpView. setUpView binds the data, fills the showcase, honors and location rows,
 * and wires the links to the web view, the image grids and the full-screen viewer. The chat and
 * order handlers reuse the same loaded data after a login check.
 */
package com.selnomex.jdb.user.ui.organization;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.bean.OrganizationDetailEntity;
import com.selnomex.jdb.user.bean.OrganizationItemEntity;
import com.selnomex.jdb.user.bean.OrganizationLocEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.bean.UserEntity;
import com.selnomex.jdb.user.databinding.OrganizationDetailBinding;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.ui.ImageViewerActivity;
import com.selnomex.jdb.user.ui.WebViewActivity;
import com.selnomex.jdb.user.ui.msg.ChatActivity;
import com.selnomex.jdb.user.ui.order.SubmitActivity;
import com.selnomex.jdb.user.util.AppUtil;
import com.selnomex.jdb.user.util.DimenUtil;
import com.selnomex.jdb.user.util.ImageLoader;
import com.selnomex.jdb.user.widget.SingleClickListener;

import java.util.List;

/**
 * 机构信息详情
 */
public class DetailActivity extends BaseActivity {
    OrganizationDetailBinding binding;
    /**
     * Detail returned by getOrgDetail; null until request succeeds, and setUpView and the click
     * handlers read it without a null check, so they rely on a successful load.
     */
    OrganizationDetailEntity mData;
    private LayoutInflater mInflater;
    private int mImgSize;
    /**
     * Item passed under "howard_jdb_key_normal"; its id is the only input to the request, so
     * request needs it non-null.
     */
    private OrganizationItemEntity mItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.organization_detail);
        mInflater = LayoutInflater.from(this);
        // Four thumbnails fit per row with five gaps of DimenUtil.dip2Px(this, 10) pixels around
        // them: for a 1080-pixel screen width and 30-pixel gaps, (1080 - 150) / 4 gives 232 after
        // the int cast.
        mImgSize = (int) ((App.getInstance().mScreenWidth - DimenUtil.dip2Px(this, 10) * 5) / 4f);
        setImmersionStatusBar();
        findViewById(R.id.title_left_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        mItem = (OrganizationItemEntity) getIntent().getSerializableExtra("howard_jdb_key_normal");
        request();
    }

    final void request() {
        if (!AppUtil.isNetWorkConnected()) {
            // Without a network no call is made; the retry action of the no-net view runs request
            // again.
            binding.transit.setNoNetStyle(() -> request());

        } else {
            binding.transit.setLoadingStyle();
            NetController.getOrgDetail(mItem.getId(), new NetController.DefaultNetCallback() {
                @Override
                public void onNetComplete(ResultEntity result) {
                    if (result.getIsSuccess()) {
                        mData = (OrganizationDetailEntity) result.getData();
                        // A successful result without data closes the screen from the empty view,
                        // while a failed result keeps it open with a retry that repeats the whole
                        // request.
                        if (mData == null) {
                            binding.transit.setNoDataStyle(() -> finish());
                            binding.transit.setText("服务器错误，请稍后再试");
                        } else {
                            setUpView();
                        }

                    } else {
                        binding.transit.setNoDataStyle(() -> request());
                        binding.transit.setText("请求失败，请点击重试");
                    }
                }
            });
        }
    }

    final void setUpView() {
        binding.transit.setVisibility(View.GONE);

        findViewById(R.id.title).setVisibility(View.GONE);
        binding.setData(mData);
        ImageLoader.display(binding.header, mData.getPicUrl(), true);

        // The boolean picks which section's rows initImageModule shows or hides: true for the
        // showcase section, false for honors.
        initImageModule(binding.module1Content, mData.getCompanyInfos(), true);
        initImageModule(binding.module2Content, mData.getCompanyHonors(), false);
        initLocationModule(binding.module3Content, mData.getCompanyLocs());

        binding.back.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });

        binding.introduce.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(DetailActivity.this, WebViewActivity.class);
                intent.putExtra("howard_jdb_key_normal0", "string://" + mData.getInfo());
                intent.putExtra("howard_jdb_key_normal1", "机构简介");
                startActivity(intent);
            }
        });

        binding.module1More.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                turnToActivity(ImagesActivity.class, "机构展示", mData.getCompanyInfos());
            }
        });

        binding.module2More.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                turnToActivity(ImagesActivity.class, "资质荣誉", mData.getCompanyHonors());
            }
        });
    }

    public void onChatClick(View v) {
        if (AppUtil.checkLoginState(this)) {

            // Builds the chat partner from the organization's account name, display name and
            // picture; if the login check fails, nothing more happens here.
            final UserEntity user = new UserEntity();
            user.setUserName(mData.getUserName());
            user.setNickName(mData.getName());
            user.setPicUrl(mData.getPicUrl());

            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("howard_jdb_key_normal", user);
            startActivity(intent);
        }
    }

    public void onOrderClick(View v) {
        if (AppUtil.checkLoginState(this)) {
            // The whole loaded detail is passed on to SubmitActivity.
            turnToActivity(SubmitActivity.class, mData);
        }
    }

    private void setImmersionStatusBar() {
        // From KitKat on, translucent status and navigation bars let content draw under the status
        // bar, so the title bar's top padding grows by getStatusHeight to keep its buttons below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            binding.detailTitleContent.setPadding(binding.detailTitleContent.getPaddingLeft(),
                    binding.detailTitleContent.getPaddingTop() + getStatusHeight(),
                    binding.detailTitleContent.getPaddingRight(),
                    binding.detailTitleContent.getPaddingBottom());
        }
    }

    private void initImageModule(ViewGroup container, List<String> items, boolean isInfo) {
        // A null or empty list hides that section and its divider line; otherwise both are shown
        // and one square thumbnail per URL is appended to container, which is not cleared first.
        if (items == null || items.size() == 0) {
            if (isInfo) {
                binding.moduleInfoContent.setVisibility(View.GONE);
                binding.moduleInfoLine.setVisibility(View.GONE);
            } else {
                binding.moduleHonorContent.setVisibility(View.GONE);
                binding.moduleHonorLine.setVisibility(View.GONE);
            }
        } else {
            if (isInfo) {
                binding.moduleInfoContent.setVisibility(View.VISIBLE);
                binding.moduleInfoLine.setVisibility(View.VISIBLE);
            } else {
                binding.moduleHonorContent.setVisibility(View.VISIBLE);
                binding.moduleHonorLine.setVisibility(View.VISIBLE);
            }
            int index = 0;
            for (final String item : items) {
                // position is copied for each item so that each thumbnail's click opens the viewer
                // at its own index in items.
                final int position = index;
                ImageView img = (ImageView) mInflater.inflate(R.layout.organization_detail_item_pic, container, false);
                img.getLayoutParams().width = mImgSize;
                img.getLayoutParams().height = mImgSize;
                ImageLoader.display(img, item, R.drawable.default_pic);
                container.addView(img);
                img.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        turnToImageViewer(position, items);
                    }
                });
                index++;
            }
        }
    }

    private void initLocationModule(ViewGroup container, final List<OrganizationLocEntity> items) {
        // Same rule as the image sections: no locations hides the section; otherwise there is one
        // row per location, and tapping it toasts its name and address joined by " | ".
        if (items == null || items.size() == 0) {
            binding.moduleLocContent.setVisibility(View.GONE);

        } else {
            binding.moduleLocContent.setVisibility(View.VISIBLE);

            for (final OrganizationLocEntity item : items) {
                TextView loc = (TextView) mInflater.inflate(R.layout.organization_detail_item_loc, container, false);
                loc.setText(item.getName());
                loc.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        toastMsg(item.getName() + " | " + item.getAddress());
                    }
                });
                container.addView(loc);
            }
        }
    }

    private void turnToImageViewer(int position, List<String> data) {
        // Joins the URLs behind the "~!@#" marker, then splits on it and puts position in place of
        // the leading empty segment.
        StringBuffer buf = new StringBuffer("");
        for (String item : data) {
            buf.append("~!@#" + item);
        }

        // the first (empty) segment carries the selected position
        String[] parts = buf.toString().split("~!@#");
        // For position 1 and items [a, b], buf is "~!@#a~!@#b", parts is ["", "a", "b"] and the
        // argument becomes "1~!@#a~!@#b".
        StringBuffer viewerArg = new StringBuffer("");
        // With an empty list, split returns a single empty segment, so the argument is just the
        // position.
        for (int idx = 0; idx < parts.length; idx++) {
            if (idx == 0) {
                viewerArg.append(position);
            } else {
                viewerArg.append("~!@#" + parts[idx]);
            }
        }

        turnToActivity(ImageViewerActivity.class, viewerArg.toString());
    }
}
