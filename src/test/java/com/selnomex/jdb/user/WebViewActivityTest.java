package com.selnomex.jdb.user;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnomex.jdb.user.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The title is asserted before the WebView's shadow is returned, so every call also checks the
     * header.
     */
    private static ShadowWebView open(String page, String title) {
        Intent intent = new Intent().putExtra("howard_jdb_key_normal0", page).putExtra("howard_jdb_key_normal1", title);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.title_center_tv)).getText().toString());
        return shadowOf((WebView) activity.findViewById(R.id.web));
    }

    @Test
    public void loadsUrlsAsTheyAreAndStringPagesAsHtml() {
        ShadowWebView asset = open("file:///android_asset/protocol.html", "用户协议");
        assertEquals("file:///android_asset/protocol.html", asset.getLastLoadedUrl());
        String guide = AppHost.backend().getBaseUrl() + "/files/ad/guide.html";
        assertEquals(guide, open(guide, "鉴定须知").getLastLoadedUrl());

        ShadowWebView html = open("string://<p>检测须知</p>", "须知");
        assertNull(html.getLastLoadedUrl());
        assertEquals("<p>检测须知</p>", html.getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", html.getLastLoadDataWithBaseURL().mimeType);
    }
}
