/*
 * Shows one web page in a WebView. The title comes from one intent extra, and the page comes from
 * another that holds either an address or inline HTML behind a prefix.
 */
package com.selnomex.jdb.user.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;

/**
 * 网页：标题取自 key1，页面取自 key0（"string://" 开头的是 html 内容）
 */
public class WebViewActivity extends BaseActivity {
    private static final String HTML_PREFIX = "string://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        setTitle(getIntent().getStringExtra("howard_jdb_key_normal1"));

        WebView web = (WebView) findViewById(R.id.web);
        // A plain WebViewClient keeps followed links inside this WebView.
        web.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("howard_jdb_key_normal0");
        if (url.startsWith(HTML_PREFIX)) {
            web.loadDataWithBaseURL(null, url.substring(HTML_PREFIX.length()), "text/html", "utf-8", null);
        } else {
            web.loadUrl(url);
        }
    }
}
