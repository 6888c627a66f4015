/*
 * Loads the page given by the URL intent extra into a WebView, and the toolbar's navigation button
 * closes the screen. initData reads the address first, then initView finds the view, sets it up
 * and loads the page.
 */
package com.melvilor.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.melvilor.reader.R;

/**
 * 网页展示，地址由"URL"参数传入
 */
public class WebViewWithShareWxActivity extends WebPageActivity {

    private String url = null;

    @Override
    protected void initData(Bundle bundle) {
        url = getIntent().getStringExtra("URL");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.webView);
        setUpWebView();
        // Without a URL extra the view is set up but stays empty.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
