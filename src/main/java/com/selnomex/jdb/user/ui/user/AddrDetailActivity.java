/*
 * Shows a form for one delivery address, filled in when an AddrEntity arrives in the intent, and
 * saves it through NetController.saveAddr. onCreate reads four intent extras: the title, the
 * entity, the list position and an empty-list marker. submit validates the three text fields and
 * posts them. On success it writes the values into the entity and returns it with the position as
 * the activity result. A null entity means a new address, so an empty id is sent and the new id is
 * taken from the server response.
 */
package com.selnomex.jdb.user.ui.user;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseFormActivity;
import com.selnomex.jdb.user.bean.AddrEntity;
import com.selnomex.jdb.user.bean.ResultEntity;
import com.selnomex.jdb.user.databinding.UserAddrDetailBinding;
import com.selnomex.jdb.user.net.NetController;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.util.StringUtil;

public class AddrDetailActivity extends BaseFormActivity implements View.OnClickListener {

    private UserAddrDetailBinding mBinding;

    private AddrEntity mAddr;
    /**
     * -1 marks a new address, and the list screen appends rather than replaces when it gets -1
     * back.
     */
    private int position = -1;
    // set when the address list had no entries yet; sent to the server as "1"
    private boolean isEmpty = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.user_addr_detail);
        setTitle(getIntent().getStringExtra("howard_jdb_key_normal1"));
        mAddr = (AddrEntity) getIntent().getSerializableExtra("howard_jdb_key_normal2");
        position = getPosition();
        // Any non-empty value of the fourth extra sets this flag, and turnToDetail only sends that
        // extra when adding to an empty list.
        isEmpty = !TextUtils.isEmpty(getIntent().getStringExtra("howard_jdb_key_normal4"));

        // Without an entity, the bound fields stay blank and mAddr stays null until a save
        // succeeds.
        if (mAddr != null) {
            mBinding.setData(mAddr);
        }

        mBinding.submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                submit();
                break;
        }
    }

    private int getPosition() {
        String posStr = getIntent().getStringExtra("howard_jdb_key_normal3");
        // The list screen sends the index as a string: "2" gives 2, and a missing extra gives -1.
        return TextUtils.isEmpty(posStr) ? -1 : Integer.parseInt(posStr);
    }

    @Override
    protected void submit() {
        final String nickname = mBinding.nickname.getText().toString();
        final String phone = mBinding.phone.getText().toString();
        final String address = mBinding.address.getText().toString();
        // An edited address keeps its default flag.
        final String enabel = mAddr == null ? (isEmpty ? "1" : "0") : mAddr.getEnabel();

        if (validateForm(nickname, phone, address)) {

            showProgressDialog();
            // A new address is sent with an empty id, and the account name is read from
            // SharedPreUtil.
            NetController.saveAddr(mAddr == null ? "" : mAddr.getId(), SharedPreUtil.getUserName(this),
                    address, phone, nickname, enabel,
                    new NetController.DefaultNetCallback() {
                        @Override
                        public void onNetComplete(ResultEntity result) {
                            dismissProgressDialog();

                            if (result.getIsSuccess()) {

                                // For a new address, the response's data field is taken as the new
                                // id via toString.
                                if (mAddr == null) {
                                    mAddr = new AddrEntity();
                                    mAddr.setId(result.getData().toString());
                                }
                                // The entity is only changed after the server accepts, so a failed
                                // save leaves an edited entity as it was.
                                mAddr.setNickName(nickname);
                                mAddr.setPhone(phone);
                                mAddr.setAddress(address);
                                mAddr.setEnabel(enabel);

                                Intent intent = new Intent();
                                // The position goes back as a string, -1 for a new entry, and
                                // AddrListActivity parses it to choose between add and set.
                                intent.putExtra("howard_jdb_key_normal1", "" + position);
                                intent.putExtra("howard_jdb_key_normal2", mAddr);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // On failure the screen stays open with the typed values, so the
                                // user can retry.
                                toastMsg(result.getMsg());
                            }


                        }
                    });


        }
    }

    /**
     * Checks run in order and only the first failure is toasted: empty name, then a phone rejected
     * by StringUtil.patternCellPhoneNumber, then empty address.
     */
    private boolean validateForm(String nickname, String phone, String address) {
        boolean isOk = false;
        if (TextUtils.isEmpty(nickname)) {
            toastMsg("收货人姓名不能为空");
        } else if (!StringUtil.patternCellPhoneNumber(phone)) {
            toastMsg("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(address)) {
            toastMsg("收货地址不能为空");
        } else {
            isOk = true;
        }

        return isOk;
    }

}
