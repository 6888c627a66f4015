/*
 * Shared base for screens built around a WebView. setUpWebView enables JavaScript and keeps link
 * clicks inside the same view, and onDestroy destroys the view. Subclasses must assign webView
 * before calling setUpWebView.
 */
package com.melvilor.reader.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页页面的共同部分：网页中的链接在本页打开，关闭页面时销毁WebView
 */
public abstract class WebPageActivity extends BaseActivity {

    //子类在initView中取得（绑定或findViewById）
    protected WebView webView = null;

    /**
     * 启用JavaScript，网页中的链接在本页打开
     */
    protected void setUpWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
