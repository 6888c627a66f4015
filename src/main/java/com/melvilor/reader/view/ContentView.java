/*
 * Receives either one scraped news item or an error message from a web news fetch.
 */
package com.melvilor.reader.view;

import com.melvilor.reader.bean.NewsBean;

/**
 * 网页新闻的抓取结果回调(可能在工作线程上调用)
 */
public interface ContentView {

    void showNews(NewsBean.DataBean news);

    void showError(String message);
}
