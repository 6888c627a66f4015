/*
 * A WebView subclass with only the constructor that layout inflation uses.
 */
package com.melvilor.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 新闻详情页使用的 WebView(布局中声明)
 */
public class NestedWebView extends WebView {

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
