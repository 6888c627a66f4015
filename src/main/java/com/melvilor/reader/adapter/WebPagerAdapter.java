/*
 * Shows a fixed list of WebViews as pager pages; the page count is the number of WebViews, and
 * each page's title is the entry in titles at the same index. When the pager instantiates a page,
 * the adapter loads the URL that CategoryUrls.categoryUrl gives for that title. It then enables
 * JavaScript, DOM storage and network images and adds the WebView to the container. Destroying a
 * page only removes it from the container, so the same WebView object is reused and reloaded
 * later. Every link navigation inside a page is handed to the OnUrlClickListener instead of
 * loading in place.
 */
package com.melvilor.reader.adapter;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvilor.reader.util.CategoryUrls;
import com.melvilor.reader.util.LogUtils;

import java.util.ArrayList;

public class WebPagerAdapter extends PagerAdapter {
    private final String TAG = "ViewPagerAdapter";
    private ArrayList<WebView> webViews;
    private ArrayList<String> titles;
    private OnUrlClickListener urlClickListener = null;


    public interface OnUrlClickListener {
        void onUrlClick(String url);
    }

    public WebPagerAdapter(ArrayList<WebView> webViews, ArrayList<String> titles) {
        this.webViews = webViews;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return webViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the WebView itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The WebView stays in webViews after removal, ready to be added again for the same
        // position.
        WebView webView = webViews.get(position);
        ((ViewPager) container).removeView(webView);
        LogUtils.info(TAG, "destroyItem");

    }

    @Override
    public Object instantiateItem(View container, int position) {
        WebView webView = webViews.get(position);
        // titles must hold an entry for every WebView position, since it is indexed by the same
        // position.
        String url = CategoryUrls.categoryUrl(titles.get(position));
        // The category page is reloaded every time this position is instantiated again.
        webView.loadUrl(url);
        LogUtils.info(TAG, "url=" + url);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setClickable(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String curUrl, Bitmap bitmap) {
                super.onPageStarted(view, curUrl, bitmap);


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.info(TAG, "shouldOverrideUrlLoading=" + url);
                // Called unconditionally, so setUrlClickListener must be called before a user
                // follows any link.
                urlClickListener.onUrlClick(url);
                // Returning true keeps the WebView from navigating itself; the listener alone
                // decides what happens with the URL.
                return true;
            }
        });
        ((ViewPager) container).addView(webView);
        return webView;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved, and restoreState ignores what it receives, so pages are
        // rebuilt from the lists after a restore.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Gives a null title when titles is null or empty.
        return titles != null && titles.size() > 0 ? titles.get(position) : null;
    }


    public void setUrlClickListener(OnUrlClickListener urlClickListener) {
        this.urlClickListener = urlClickListener;
    }
}
