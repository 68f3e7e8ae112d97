/*
 * Shows the details of one organization type whose name arrives as an intent extra. onCreate uses
 * that name as the title and calls request. On a successful answer, request binds the result to
 * the layout and fills a grid with its sample videos. Offline, a failed answer or an empty answer
 * shows the overlay in a no-net, no-data or error style. The two click handlers either confirm and
 * place a phone call or open ListActivity.
 */
package com.selnomex.jdb.user.ui.organization;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.base.BaseNormalAdapter;
import com.selnomex.jdb.user.bean.OrganizationTypeEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.bean.VideoEntity;
import com.selnomex.jdb.user.databinding.OrganizationTypeBinding;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.util.AppUtil;
import com.selnomex.jdb.user.util.Logger;
import com.selnomex.jdb.user.widget.CustomDialog;

public class TypeActivity extends BaseActivity{

    OrganizationTypeBinding binding;

    /**
     * Last answer from the server; it is null until a request succeeds.
     */
    OrganizationTypeEntity mData;

    String type = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.organization_type);
        // The type name read from the intent is both the screen title and the key sent in the
        // detail request.
        type = getIntent().getStringExtra("howard_jdb_key_normal");
        setTitle(type);
        request();
    }

    final void request(){
        // Connectivity is checked before sending; offline, the overlay's action calls request
        // again.
        if (AppUtil.isNetWorkConnected()){
            NetController.typeDetail(type, new NetController.DefaultNetCallback(){

                @Override
                public void onNetComplete(ResultEntity result) {
                    if (result.getIsSuccess()){
                        mData = (OrganizationTypeEntity) result.getData();
                        // A successful answer without data offers no retry: tapping the overlay
                        // closes the screen.
                        if (mData == null){
                            binding.transit.setNoDataStyle(()->finish());
                            binding.transit.setText("服务器君出错了，点击返回吧");
                        }else {
                            binding.transit.setVisibility(View.GONE);
                            binding.setData(mData);
                            // With no sample videos, the video title, its divider and the grid are
                            // all hidden instead of showing an empty section.
                            if (mData.getSampleVideos() == null || mData.getSampleVideos().size() == 0){
                                binding.videoTitle.setVisibility(View.GONE);
                                binding.videoLine.setVisibility(View.GONE);
                                binding.grid.setVisibility(View.GONE);
                            }else {
                                binding.grid.setAdapter(new BaseNormalAdapter<VideoEntity>(TypeActivity.this, mData.getSampleVideos()){

                                    // One inflater is created per adapter and reused for each row.
                                    LayoutInflater inflater = LayoutInflater.from(TypeActivity.this);
                                    @Override
                                    protected View ourView(int position, VideoEntity entity, View convertView, ViewGroup parent) {
                                        // Each call inflates a new row view.
                                        View view = inflater.inflate(R.layout.organization_type_video_item, parent, false);
                                        TextView title = (TextView) view.findViewById(R.id.title);
                                        ImageView cover = (ImageView) view.findViewById(R.id.cover);
                                        title.setText(entity.getName());
                                        // Copies the cover's width into its height so the cover is
                                        // square when the width is a fixed size.
                                        cover.getLayoutParams().height = cover.getLayoutParams().width;
                                        Logger.e("h:"+cover.getLayoutParams().height+" w:"+cover.getLayoutParams().width);
                                        // Loads the cover from the video URL, shows the launcher
                                        // icon until the image arrives and fades the image in.
                                        Glide.with(TypeActivity.this)
                                                .load(entity.getUrl())
                                                .placeholder(R.mipmap.ic_launcher)
                                                .crossFade()
                                                .into(cover);
                                        return view;
                                    }
                                });
                            }
                        }
                    }else {
                        // A failed answer shows the no-data style, and tapping it calls request
                        // again.
                        binding.transit.setNoDataStyle(()->request());
                    }
                }
            });
        }else {
            binding.transit.setNoNetStyle(()->request());
        }
    }

    /**
     * Asks for confirmation in a dialog; only the negative button places the call, and the
     * positive button just hides the dialog.
     */
    public void onChatClick(View v) {
        CustomDialog mDialogBuilder = new CustomDialog(this);
        mDialogBuilder.setTitle("温馨提示");
        mDialogBuilder.setMessage("确定要拨打客服电话吗?");
        mDialogBuilder.setPositiveButton("取消", view -> mDialogBuilder.hide());
        mDialogBuilder.setNegativeButton("确定", view -> {
            mDialogBuilder.hide();
            // ACTION_CALL dials the number directly rather than opening the dialer, which Android
            // allows only with the call-phone permission.
            Intent intent= new Intent(Intent.ACTION_CALL, Uri.parse("tel:00000000000"));
            startActivity(intent);
        });
        mDialogBuilder.show();
    }

    public void onFindClick(View v) {
        // Opens ListActivity without passing this type along.
        startActivity(new Intent(this, ListActivity.class));
    }
}
