/*
 * Shows one news category as a pull-to-refresh RecyclerView list. The constructor keeps the
 * activity and category, loadNews creates a NewCommonPresenter that answers through onNewsLoaded
 * or onNewsLoadFailed, and those callbacks post Messages to CommonHandler. The handler fills
 * newsList, builds the NewsAdapter on the first result and refreshes it afterwards, then stops the
 * refresh animation and clears the refreshing flag. Items whose URL ends in ".apk" open a download
 * dialog instead of the detail page.
 */
package com.melvilor.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.melvilor.reader.R;
import com.melvilor.reader.activity.DetailNewsActivity;
import com.melvilor.reader.activity.NotificationUpdateActivity;
import com.melvilor.reader.adapter.NewsAdapter;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.listener.NewsListCallback;
import com.melvilor.reader.presenter.NewCommonPresenter;
import com.melvilor.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通用的新闻列表Fragment
 */
@SuppressLint("ValidFragment")
public class CommonFragment extends BaseFragment implements NewsListCallback {
    //SwipeRefreshLayout
    @BindView(R.id.refresh_news_message)
    SwipeRefreshLayout swipeRefreshLayout;
    //recycleview
    @BindView(R.id.recycleView_news)
    RecyclerView recyclerView;
    //Activity，来自父容器
    private Activity activity;
    //文章类型
    private String category;
    //刷新事件
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    //频道
    private String channel = null;
    //内容View信息
    private HashMap<String, Integer> viewIds = new HashMap<>();
    //新闻接口
    private NewCommonPresenter newsPresenter;
    //Handler
    private CommonHandler handler;
    //新闻Adapter
    private NewsAdapter newsAdapter = null;
    //新闻列表
    private List<NewsBean.DataBean> newsList = null;
    //待处理新闻列表
    private List<NewsBean.DataBean> pendingNews = null;
    //Message
    private Message pendingMessage;
    //是否正在刷新
    private boolean refreshing = false;
    //弹出的更新Dialog
    private AlertDialog updateDialog;//点击条目之后，弹出的更新对话框
    //错误消息标识
    private final int errorWhat = -1;

    /**
     * 使用默认的构造函数
     */
    public CommonFragment() {
    }
    //构造函数
    public CommonFragment(Activity activity, String category) {
        // The stored activity, not getActivity(), feeds the layout manager, the presenter and the
        // adapter; the handler is made here so callbacks can be posted as soon as loadNews runs.
        this.activity = activity;
        this.category = category;
        handler = new CommonHandler();
        //资源的控件: set here, since the adapter starts loading before the view is created
        viewIds.put("RecyclerView", R.id.recycleView_news);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common;
    }

    @Override
    protected void initViews(View view) {
        LogUtils.info(getClass().getName(),"getActivity="+activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        //设置刷新的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.material_blue_100, R.color.material_blue_500, R.color.material_blue_600, R.color.material_blue_700);
        // newsAdapter is still null on first creation; the real adapter is attached by the handler
        // when the first list arrives.
        recyclerView.setAdapter(newsAdapter);

        // Once set, this list turns loadNews into a no-op unless a refresh is running, and its
        // size of 0 tells the handler a result is the first one.
        newsList = new ArrayList<>();
        //自动进入刷新状态
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void setupListeners(Bundle savedInstanceState) {
        //初始化刷新事件
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            // A pull sets refreshing before the 1500 ms delayed loadNews, which lets loadNews pass
            // its check even though newsList already exists.
            @Override
            public void onRefresh() {
                //标志位
                refreshing = true;
                //让swipeRefreshLayout有刷新动画
                swipeRefreshLayout.setRefreshing(true);
                //延迟加载
                new Handler().postDelayed(() -> loadNews(category), 1500);
            }
        }
        ;
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * 加载新闻
     * type:新闻的类型
     */
    public void loadNews(String type) {
        // The presenter is recreated only before the view exists (newsList null) or during a
        // refresh; after initViews, a call while not refreshing does nothing.
        if (newsList == null || refreshing) {
            LogUtils.info(getClass().getName(),"activity="+activity);
            LogUtils.info(getClass().getName(),"listener="+refreshListener);
            //begin request
            newsPresenter = new NewCommonPresenter(activity, type,this);
            newsPresenter.setViewIds(viewIds);
        }
    }

    /**
     * 刷新新闻
     * 不在刷新的时候才触发刷新
     */
    public void refreshNews() {
        // Reusing the listener gives a programmatic refresh the same animation and delay;
        // setupListeners must have run first or refreshListener is null.
        if (!refreshing) {//不在刷新的时候才自动刷新
            refreshListener.onRefresh();
        }
    }

    /**
     * 网络请求成功后的回调
     */
    @Override
    public void onNewsLoaded(int id,Object obj){
        switch (id) {
            case R.id.recycleView_news:
                LogUtils.info(getClass().getName(),"recycleView_news="+obj);
                // The list is parked in pendingNews and only an empty Message carries the id, so
                // the handler reads the list from this field.
                pendingNews = (List<NewsBean.DataBean>)obj;
                LogUtils.info(getClass().getName(),"recevieBeans="+pendingNews.toString());
                pendingMessage = Message.obtain();
                pendingMessage.what = id;
                handler.sendMessage(pendingMessage);
                break;
        }
    }

    /**
     * 网络请求错误
     *
     * @param message
     */
    @Override
    public void onNewsLoadFailed(String message) {
        LogUtils.info(getClass().getName(),"swi="+swipeRefreshLayout);
        pendingMessage = Message.obtain();
        pendingMessage.what = errorWhat;
        handler.sendMessage(pendingMessage);
    }
    /**
     * 显示更新Dialog
     */
    public void showUpdateDialog(){
        // The dialog is built once and reused; its button handlers dismiss it through the
        // updateDialog field, which is assigned by the time a button can be pressed.
        if (updateDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setMessage("确认下载吗？");
            builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateDialog.dismiss();
                    Intent updateIntent = new Intent(getContext(),NotificationUpdateActivity.class);
                    startActivity(updateIntent);
                    // The downloading flag is set only when the user confirms; cancelling just
                    // closes the dialog.
                    App.getInstance().setDownloading(true);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateDialog.dismiss();
                }
            });
            updateDialog = builder.create();
        }
        if(!getActivity().isFinishing()){
            updateDialog.show();
        }
    }
    /**
     * 处理回调消息的Handler
     */
    class CommonHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            // Both the error and the data branch stop the spinner and clear refreshing, so a new
            // pull or refreshNews call can start.
            switch (msg.what) {
                case errorWhat://错误,dismiss swipe
                    swipeRefreshLayout.setRefreshing(false);
                    refreshing = false;
                    showToast("加载失败,请检查网络");
                    break;
                case R.id.recycleView_news://第一次适配
                    // The adapter is built only while the list is empty; if a first load returns
                    // an empty list, the next result again takes this branch and replaces the
                    // adapter.
                    if (newsList.size()==0){
                        newsList.addAll(pendingNews);
                        LogUtils.info(getClass().getName(),"dataBeans="+String.valueOf(newsList));
                        newsAdapter = new NewsAdapter(activity,newsList, new NewsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // A link ending in ".apk" is stored in App as the download URL and
                                // confirmed through the update dialog; any other link opens
                                // DetailNewsActivity with the bean as the "news" extra.
                                if (newsList.get(position).getUrl().endsWith(".apk")){
                                    App.getInstance().setApkUrl(newsList.get(position).getUrl());
                                    showUpdateDialog();
                                }else{
                                    Intent intent = new Intent(activity, DetailNewsActivity.class);
                                    intent.putExtra("news", newsList.get(position));
                                    startActivity(intent);
                                }
                            }
                        });
                        LogUtils.info(getClass().getName(),"adapter="+String.valueOf(newsAdapter));
                        recyclerView.setAdapter(newsAdapter);
                        newsAdapter.notifyDataSetChanged();
                    }else{
                        // Later results replace the contents in place so the adapter keeps the
                        // same list object and only needs notifyDataSetChanged.
                        newsList.clear();
                        newsList.addAll(pendingNews);
                        newsAdapter.notifyDataSetChanged();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    refreshing = false;
                    LogUtils.info(getClass().getName(),"msg1");
                    break;

            }
        }
    }



}
