/*
 * Seeds two addresses straight into the backend and opens the info screen, which shows the one
 * marked default. The test then edits the nickname and picks a picture: gallery pick, then the
 * crop screen, whose output file the test writes itself. Saving must update the backend user,
 * store the uploaded bytes under the new picUrl, and update the user kept on the device.
 */
package com.selnomex.jdb.user.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnomex.jdb.server.BackendServer;
import com.selnomex.jdb.user.AppHost;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /**
     * Stores an address under its id while holding the server's monitor; enabel "1" marks the
     * default.
     */
    private static void addAddress(BackendServer server, String phone, String id, String address, String enabel) {
        synchronized (server) {
            server.addresses.put(id, new JSONObject().fluentPut("id", id).fluentPut("userName", phone).fluentPut("nickName", "张三")
                    .fluentPut("phone", phone).fluentPut("address", address).fluentPut("enabel", enabel));
        }
    }

    @Test
    public void showsTheDefaultAddressAndSavesNicknameAndCroppedPicture() throws Exception {
        BackendServer server = AppHost.backend();
        String phone = AppHost.newPhone();
        AppHost.signedIn(phone, "secret1");
        addAddress(server, phone, "info-a-" + phone, "上海市徐汇区漕溪北路1号", "0");
        // Only the second address is marked default, so the screen must show it and not the first
        // one stored.
        addAddress(server, phone, "info-b-" + phone, "上海市静安区南京西路2号", "1");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        TextView addr = (TextView) info.findViewById(R.id.addr_name);
        // Waits until the address has loaded and the field is no longer empty.
        AppHost.until(() -> addr.getText().length() > 0);
        assertEquals("上海市静安区南京西路2号", addr.getText().toString());

        ((EditText) info.findViewById(R.id.nickname)).setText("新昵称");
        // picture: gallery, then the crop screen writes the file it was given as "output"
        info.findViewById(R.id.content_header).performClick();
        // Clicking the header opens a choice dialog; its gallery item starts a GET_CONTENT pick
        // for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        ShadowActivity shadow = shadowOf(info);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning a content Uri from the pick makes the screen start a crop request next.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its output file in the "output" extra. The test writes an 8x8
        // JPEG there, standing in for the crop screen.
        File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        try (FileOutputStream os = new FileOutputStream(out)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The crop result carries no data, so the screen has to read the picture from the output
        // file.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);

        info.findViewById(R.id.title_right_btn).performClick();
        // title_right_btn saves. toastAfter(0) waits for the first toast of the test.
        assertEquals("修改成功", LoginActivityTest.toastAfter(0));
        String picUrl;
        synchronized (server) {
            JSONObject user = server.users.get(phone);
            assertEquals("新昵称", user.getString("nickName"));
            picUrl = user.getString("picUrl");
            // The bytes uploaded under the user's new picUrl must equal the file the crop step
            // wrote.
            assertArrayEquals(Files.readAllBytes(out.toPath()), server.uploads.get(picUrl));
        }
        // The user kept on the device takes both the new picture URL and the new nickname.
        assertEquals(picUrl, SharedPreUtil.getUser(info).getPicUrl());
        assertEquals("新昵称", SharedPreUtil.getUser(info).getNickName());
    }
}
