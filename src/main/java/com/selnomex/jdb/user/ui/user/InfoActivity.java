/*
 * Edits the logged-in user's nickname, avatar and default address. onCreate loads the UserEntity
 * from preferences, and init fetches the address list and shows the entry whose enabled flag is
 * "1" as the default. The avatar goes through the picker dialog, camera or gallery, then cropPic.
 * The crop result sets isSelectPic, so the save button uploads mTempPath along with the nickname.
 * Address selection comes back through onActivityResult, which either marks the chosen entry as
 * default or reloads the list. mCameraPath and mTempPath are set on each avatar tap, before the
 * camera, crop and save steps read them.
 */
package com.selnomex.jdb.user.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnomex.jdb.user.Constant;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.bean.AddrEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.bean.UserEntity;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.util.FileUtil;
import com.selnomex.jdb.user.util.ImageLoader;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.widget.TransitView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Subdirectory names passed to FileUtil.getSaveDir: camera captures go to one, cropped output
     * to the other.
     */
    private final String Camera_Path = "camera";
    private final String Temp_Path = "temp";
    /**
     * Full file paths built on each avatar tap. Both are null until the header has been tapped.
     */
    private String mCameraPath = null;
    private String mTempPath = null;
    /**
     * Set true only when a crop result arrives. It tells the save button to upload mTempPath, and
     * is cleared after a successful save.
     */
    private boolean isSelectPic = false;

    private ImageView mHeaderImg;
    private EditText mNickname;
    private TextView mAddr;
    TransitView mTransit;
    /**
     * Address list from the server. It may be null, is handed to AddrListActivity, and is updated
     * after a selection.
     */
    List<AddrEntity> mAddrs;

    private UserEntity mUserEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        setTitle("个人信息");

        // Read once here. Its username goes into every request, and its nickname is the baseline
        // for detecting edits.
        mUserEntity = SharedPreUtil.getUser(this);

        mHeaderImg = (ImageView) findViewById(R.id.header);
        mNickname = (EditText) findViewById(R.id.nickname);
        mAddr = (TextView) findViewById(R.id.addr_name);
        TextView btn = (TextView) findViewById(R.id.title_right_btn);
        mTransit = (TransitView) findViewById(R.id.transit);

        btn.setText("保存");
        mNickname.setText(mUserEntity.getNickName());

        ImageLoader.display(mHeaderImg, mUserEntity.getPicUrl(), true);

        btn.setOnClickListener(this);
        findViewById(R.id.content_header).setOnClickListener(this);
        findViewById(R.id.addr).setOnClickListener(this);

        init();
    }

    /**
     * A null or empty address shows the prompt text instead.
     */
    final void setDefaultAddr(String s) {
        if (TextUtils.isEmpty(s)) {
            mAddr.setText("请填写地址");
        } else {
            mAddr.setText(s);
        }
    }

    /**
     * On failure the TransitView shows its no-data style, and tapping it switches back to loading
     * and calls init again. Retries therefore repeat until a request succeeds.
     */
    final void init() {

        NetController.getAddrList(mUserEntity.getUserName(), new NetController.DefaultNetCallback() {
            @Override
            public void onNetComplete(ResultEntity result) {
                if (result.getIsSuccess()) {
                    mTransit.setVisibility(View.GONE);
                    // Relies on the callback delivering a List<AddrEntity> as the result data.
                    mAddrs = (List<AddrEntity>) result.getData();
                    String defaultAddr = null;
                    if (mAddrs != null) {
                        // The first entry whose enabled flag is "1" wins. If none matches,
                        // defaultAddr stays null and the prompt is shown.
                        for (AddrEntity addr : mAddrs) {
                            if ("1".equals(addr.getEnabel())) {
                                defaultAddr = addr.getAddress();
                                break;
                            }
                        }
                    }
                    setDefaultAddr(defaultAddr);
                } else {
                    mTransit.setNoDataStyle(new TransitView.CallBack() {
                        @Override
                        public void onClick() {
                            mTransit.setLoadingStyle();
                            init();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_right_btn:
                String nickName = mNickname.getText().toString();
                // Example: stored "Tom" and field "Tom" give false. With no new picture nothing is
                // sent and no toast appears.
                final boolean isModifyNickname = !nickName.equals(mUserEntity.getNickName());
                // An empty nickname is only rejected when no picture was chosen. With a new
                // picture the request goes ahead even if the field is empty.
                if (!isSelectPic && TextUtils.isEmpty(nickName)) {
                    toastMsg("昵称不能为空");
                } else if (isSelectPic || isModifyNickname) {
                    showProgressDialog();
                    // An empty path is sent when only the nickname changed.
                    String path = isSelectPic ? mTempPath : "";
                    NetController.modifyInfo(mUserEntity.getUserName(), nickName, path,
                            new NetController.DefaultNetCallback() {
                                @Override
                                public void onNetComplete(ResultEntity result) {
                                    dismissProgressDialog();
                                    if (result.getIsSuccess()) {
                                        if (isModifyNickname) {
                                            mUserEntity.setNickName(nickName);
                                        }
                                        if (isSelectPic) {
                                            // For a picture upload, the result data is taken as
                                            // the new picture URL via toString.
                                            mUserEntity.setPicUrl(result.getData().toString());
                                        }
                                        isSelectPic = false;
                                        SharedPreUtil.saveUser(mUserEntity, false);
                                        toastMsg("修改成功");
                                    } else {
                                        toastMsg(result.getMsg());
                                    }
                                }
                            });
                }
                break;

            case R.id.addr:
                Intent intent = new Intent(InfoActivity.this, AddrListActivity.class);
                // The list, possibly null, goes out under the shared extra key. AddrListActivity's
                // choice comes back under the same key in onActivityResult.
                intent.putExtra("howard_jdb_key_normal", (Serializable) mAddrs);
                startActivityForResult(intent, Constant.RESULT_ADDR_SELECT_BACK);
                break;

            case R.id.content_header:
                // One timestamp names both files. For example, time 42 gives camera/42.jpg and
                // temp/42.jpg, so each tap gets fresh paths.
                long time = System.currentTimeMillis();
                mCameraPath = FileUtil.getSaveDir(Camera_Path) + "/" + time + ".jpg";
                mTempPath = FileUtil.getSaveDir(Temp_Path) + "/" + time + ".jpg";
                PicSelectDialog picDialog = new PicSelectDialog(this,
                        new PicSelectDialog.SelectListener() {
                    @Override
                    public void onSelect(int resId) {
                        if (resId == R.id.gallery) {
                            startActivity(false);
                        } else if (resId == R.id.camera) {
                            startActivity(true);
                        }
                    }
                });
                picDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera, gallery and crop results are only handled on RESULT_OK. A cancelled crop leaves
        // isSelectPic unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.RESULT_CAMERA_BACK:
                    // The camera wrote to mCameraPath through EXTRA_OUTPUT, so that file rather
                    // than the result intent is the crop source.
                    cropPic(Uri.fromFile(new File(mCameraPath)));
                    break;

                case Constant.RESULT_GALLERY_BACK:
                    cropPic(data.getData());
                    break;

                case Constant.RESULT_CROP_BACK:
                    // Shows the cropped file, and the flag makes the next save upload it.
                    ImageLoader.display(mHeaderImg, mTempPath, R.drawable.photo, true, false);
                    isSelectPic = true;
                    break;
            }
        }

        // Handled whatever the resultCode. A returned entity becomes the default; no entity, as on
        // cancel, triggers a fresh list load.
        if (requestCode == Constant.RESULT_ADDR_SELECT_BACK) {
            final AddrEntity entity = data == null ? null :
                    (AddrEntity) data.getSerializableExtra("howard_jdb_key_normal");

            if (entity != null) {
                // In the callback the matching entry becomes default and every other entry normal.
                // An entry missing from the list is appended, so the next AddrListActivity launch
                // sees it.
                NetController.setDefaultAddr(entity.getId(), SharedPreUtil.getUserName(this),
                        new NetController.DefaultNetCallback() {
                    @Override
                    public void onNetComplete(ResultEntity result) {
                        boolean have = false;
                        if (mAddrs == null) {
                            mAddrs = new ArrayList<>();
                        }
                        for (AddrEntity addr : mAddrs) {
                            if (addr.getId().equals(entity.getId())) {
                                have = true;
                                addr.setDefault();
                            } else {
                                addr.setNormal();
                            }
                        }
                        if (!have) {
                            mAddrs.add(entity);
                        }
                    }
                });
                // The label changes at once, before the server has answered.
                setDefaultAddr(entity.getAddress());
            } else {
                // Same parsing as init's success path, but without the TransitView changes and
                // without a retry on failure.
                NetController.getAddrList(mUserEntity.getUserName(), new NetController.DefaultNetCallback() {
                    @Override
                    public void onNetComplete(ResultEntity result) {
                        if (result.getIsSuccess()) {
                            mAddrs = (List<AddrEntity>) result.getData();
                            String defaultAddr = null;
                            if (mAddrs != null) {
                                for (AddrEntity addr : mAddrs) {
                                    if ("1".equals(addr.getEnabel())) {
                                        defaultAddr = addr.getAddress();
                                        break;
                                    }
                                }
                            }
                            setDefaultAddr(defaultAddr);
                        }
                    }
                });
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The camera writes into a file created beforehand; the gallery asks ACTION_GET_CONTENT for
     * any image. Each uses its own request code so onActivityResult can tell them apart.
     */
    private void startActivity(boolean useCamera) {

        if (useCamera) {
            //打开相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //指定图片输出地址
            intent.putExtra(MediaStore.EXTRA_OUTPUT, initUri());
            startActivityForResult(intent, Constant.RESULT_CAMERA_BACK);
        } else {
            //打开相册
            Intent intent = new Intent();
            intent.setType("image/*");//相片类型
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, Constant.RESULT_GALLERY_BACK);
        }
    }

    /**
     * Creates an empty file at mCameraPath if it is missing. An IOException is only printed, and
     * the file URI is returned anyway.
     */
    private Uri initUri() {
        File file = new File(mCameraPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(file);
    }

    private void cropPic(Uri uri) {

        // The crop output is written to the mTempPath file, which the RESULT_CROP_BACK branch then
        // displays.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //aspectX, aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //outputX, outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("output", Uri.fromFile(new File(mTempPath)));
        startActivityForResult(intent, Constant.RESULT_CROP_BACK);
    }
}
