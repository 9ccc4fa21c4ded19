/*
 * Loads the web page whose address arrives in the "url" Intent extra, in a WebView with
 * JavaScript, DOM storage, database and geolocation turned on. Links the page opens load in the
 * same WebView rather than an external browser. A null or blank URL shows a message and asks the
 * activity to finish.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;

/**
 * Silences the lint warning raised by setJavaScriptEnabled(true) in configureWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ShopRouteWebActivity extends ActivityBase {
    private String url;
    private WebView webView;
    private WebViewClient webViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_route);
        // Order matters: the WebView is looked up first, readUrlFromIntent creates the client that
        // configureWebView installs, and only then is the page loaded.
        initWebView();
        readUrlFromIntent();
        configureWebView();
        loadUrl();
    }

    private void loadUrl() {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    private void configureWebView() {
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // getDir with mode 0 (MODE_PRIVATE) gives an app-private "cache" directory, used as the
        // geolocation database path.
        String dir = this.getApplicationContext().getDir("cache", 0).getPath();
        webView.getSettings().setGeolocationDatabasePath(dir);
        // 启用javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // 请求焦点
        webView.requestFocus();
        // 滚动条覆盖在内容外侧
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // 点击在WebView里面
        webView.setWebViewClient(webViewClient);
    }

    private void readUrlFromIntent() {
        url = getIntent().getStringExtra("url");
        // Trimming rejects whitespace-only values, so "  " counts as blank just like null.
        if (url == null || url.trim().length() <= 0) {
            showMessage(getString(R.string.shop_address_not_normal));
            finish();
        }
        // Every link is loaded into the same view and true is returned, so the WebView never
        // passes the link to another app.
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                view.loadUrl(url);
                // return true代表此时此url已经处理好了，不需要webview再处理了，防止去调用浏览器
                // 返回false表明你这个view没有处理好url，webview你尝试用其他方法去处理
                return true;
            }
        };
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
    }
}
