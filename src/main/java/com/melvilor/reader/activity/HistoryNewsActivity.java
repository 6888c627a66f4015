/*
 * Shows the reading history as a list. initView reads the history record passed in the launching
 * intent and has QueryHistoryPresenter convert its entries into news items. It fills the
 * RecyclerView with a NewsAdapter whose item clicks open the item's URL in another activity. When
 * the app reports ads as enabled, a banner ad is created, attached to a container view and loaded.
 * HistoryHandler turns failure messages into toasts on the thread it was created on.
 */
package com.melvilor.reader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.melvilor.reader.R;
import com.melvilor.reader.adapter.NewsAdapter;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.HistoryNewsBean;
import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.listener.HistoryCallback;
import com.melvilor.reader.presenter.QueryHistoryPresenter;
import com.melvilor.reader.util.IntentHelper;
import com.melvilor.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryNewsActivity extends BaseActivity implements HistoryCallback {

    @BindView(R.id.recycleView_history_news) RecyclerView recyclerView;
    /**
     * These are used as case labels in HistoryHandler, so they must stay compile-time constants;
     * they are the what codes of handler messages.
     */
    private final int successCode = 1;
    private final int failureCode = -1;
    private HistoryHandler messageHandler = null;
    private QueryHistoryPresenter presenter = null;
    private HistoryNewsBean historyNewsBean = null;
    private List<HistoryNewsBean.DataBean> historyNews = null;//获取历史记录的对象
    private List<NewsBean.DataBean> newsList = null;//之后从历史记录转换的数据
    private NewsAdapter adapter = null;


    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.history_read_news;
    }

    @Override
    public void initView() {
        messageHandler = new HistoryHandler();
        toolbar.setTitle("历史记录");
        setSupportActionBar(toolbar);


        presenter = new QueryHistoryPresenter(this, this);
        newsList = new ArrayList<>();
        // The launching intent must carry a parcelable under the key historyNewsBean; its data
        // list is copied into historyNews before conversion.
        historyNewsBean = getIntent().getParcelableExtra("historyNewsBean");
        historyNews = new ArrayList<>();
        historyNews.addAll(historyNewsBean.getData());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (historyNews.size() != 0 || historyNews != null) {
            // newsList is replaced by the presenter's result, and the adapter and the click
            // handler below both read that same list.
            newsList = presenter.convertHistory(historyNews);
        }

        // The adapter is built only when conversion produced items, so an empty history leaves the
        // RecyclerView without an adapter.
        if(newsList.size()!=0){
            adapter = new NewsAdapter(this, newsList, new NewsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position indexes newsList, the list the adapter shows, and the target
                    // activity is started by its class-name string with the item's URL as the
                    // string extra URL.
                    IntentHelper.startActivityWithStringExtra(HistoryNewsActivity.this,"com.melvilor.reader.activity.WebViewWithShareWxActivity","URL",newsList.get(position).getUrl());
                }
            });
        }
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        // bannerContainer has to be found before initBannerAd, which adds the banner to it; loadAD
        // then requests an ad for the attached view.
        if(App.getInstance().isAdEnabled()){
            bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
            this.initBannerAd( );
            this.bannerView.loadAD( );
        }
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation button closes this screen through the application
                // object rather than calling finish directly.
                app.finishCurrentActivity();
            }
        });
    }

    @Override
    public void onHistoryLoad(HistoryNewsBean historyNewsBean) {

    }

    @Override
    public void onHistoryError(String result) {

    }

    /**
     * It is bound to the looper of the thread that runs initView, so showToast runs there; a
     * failure message needs a non-null obj, since its toString becomes the toast text.
     */
    class HistoryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case successCode:
                    break;
                case failureCode:
                    showToast(msg.obj.toString());

                    break;
            }
        }
    }

    ViewGroup bannerContainer;
    BannerView bannerView;
    /**
     * Creates the banner with the app and placement ids, sets its refresh interval and listener,
     * and adds it to bannerContainer, which must already be set or addView fails on null.
     */
    private void initBannerAd(){
        this.bannerView = new BannerView(this ,ADSize.BANNER,"YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
        this.bannerView.setRefresh(30);
        this.bannerView.setADListener(new AbstractBannerADListener(){
            @Override
            public void onNoAD(int i) {
               LogUtils.info("BannerAd","显示广点通横幅广告...");
                // i is the error code the SDK passes when it has no ad to show.
                Log.i("BannerAd" ,"GDT BannerNoAD，eCode=" + i);
            }

            @Override
            public void onADReceiv() {
                Log.i("BannerAd" ,"ONBannerReceive");
            }
        });
        this.bannerContainer.addView(bannerView);
    }
}
