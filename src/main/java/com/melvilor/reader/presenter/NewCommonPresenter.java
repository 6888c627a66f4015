/*
 * Loads one category's news list for a NewsListCallback and mixes server ads into it. Constructing
 * the presenter starts everything: the category label becomes a news URL, then an ad request runs,
 * and its answer, whether success, failure or a handled error, starts the news request. Ads are
 * converted into NewsBean.DataBean items kept in adBeans, and the news response handler splices
 * them into the news list before passing it, with the RecyclerView id from viewIds, to the
 * callback. setViewIds therefore has to be called before the news response is handled.
 */
package com.melvilor.reader.presenter;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.google.gson.Gson;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.bean.AdvBean;
import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.listener.NewsListCallback;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 用于加载普通类型新闻
* */
public class NewCommonPresenter {
    /**
     * The news request starts once the ad request has answered (see loadAdvs), so the ads are in
     * adBeans when the news arrives.
     */
    private final String tag="NewCommonPresenter";
    private Activity activity;
    private String newsUrl;
    private String refreshTag="refresh";
    private NewsBean newsBean=null;
    private List<NewsBean.DataBean> newsData;
    private List<AdvBean.DataBean> advList=null;
    /**
     * Ad items already shaped as news items. They are replaced only when an ad response parses, so
     * a failed ad request keeps the previous set, and a new instance whose ad request fails has
     * none.
     */
    private ArrayList<NewsBean.DataBean> adBeans=new ArrayList<>();
    private String category=null;
    private AdvBean advBean=null;
    /**
     * Receives both the merged list and every load failure message.
     */
    private NewsListCallback view;
    /**
     * Looked up by the key "RecyclerView" when the news arrives; null until setViewIds is called.
     */
    private HashMap<String,Integer> viewIds;
    /**
     * Set by buildNewsUrl; a label not listed there leaves it null on a new instance.
     */
    private String typeCode=null;
    /**
     *
     * @param activity 当前页面
     * @param category 文章类型
     * @param view 回调接口
     */
    public NewCommonPresenter(Activity activity, String category, NewsListCallback view) {
        this.activity=activity;
        this.category=category;
        this.view=view;
        // The URL is fixed here for the object's lifetime, and the ad callbacks pass this value to
        // loadNews.
        newsUrl=buildNewsUrl(category);
        loadAdvs(category);
    }

    /**
     * 返回请求新闻Url
     */
    private String buildNewsUrl(String category) {
        // Maps a Chinese category label to the code sent as the type parameter. An unlisted label
        // matches no case, and since a null typeCode is concatenated as text, the URL then ends in
        // type=null. A null category makes the switch throw.
        switch (category) {
            case "头条":
                typeCode="toutiao";
                LogUtils.info(tag,"toutiao");
                break;
            case "国内":
                typeCode="guonei";
                break;
            case "国际":
                typeCode="guoji";
                break;
            case "笑话":
                typeCode="xiaohua";
                break;
            case "健康":
                typeCode="jiankang";
                break;
            case "游戏":
                typeCode="youxi";
                break;
            case "财经":
                typeCode="caijing";
                break;
            case "娱乐":
                typeCode="yule";
                break;
            case "体育":
                typeCode="tiyu";
                break;
            case "科技":
                typeCode="keji";
                break;
            case "汽车":
                typeCode="qiche";
                break;
            case "军事":
                typeCode="junshi";
                break;
            case "社会":
                typeCode="shehui";
                break;
            case "时尚":
                typeCode="shishang";
                break;
        }
        String qid="YOUR_QID";
        // For example, the label 体育 gives the news base URL plus /newspool/topnews with the qid
        // and type=tiyu parameters.
        return AppConstants.newsUrl() + "/newspool/topnews?qid="+qid+"&type="+typeCode;
    }

    /**
     *  传入请求新闻Url加载数据
     * @param newsURL 新闻Url
     */
    public void loadNews(String newsURL) {
        LogUtils.info(tag,"url="+newsURL);
        LogUtils.info(tag,"activity="+activity);
        // The last argument, refreshTag, is handed to HttpHelper as this request's tag.
        HttpHelper.getAsync(activity, newsURL, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // 异步请求失败
                LogUtils.info(tag,"失败="+e.toString());
                // Network errors reach the view as the exception's text.
                view.onNewsLoadFailed(e.toString());
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void onResponse(Response response) throws IOException {
                Gson gson = new Gson();
                LogUtils.info(tag, "Gson");
                try {
                    // Any parse failure, a null newsBean or null data throws here; the catch below
                    // reports it to the view as an error.
                    newsBean = gson.fromJson(response.body().string(), NewsBean.class);
                    LogUtils.info(tag, "newsBean=" + newsBean.toString());
                    newsData = newsBean.getData();
                    LogUtils.info(tag, "Data=" + adBeans.size());
                    // size is read before any insertion, so the loop bound does not grow as ads
                    // are added.
                    int size = newsData.size();
                    int index = 0;
                    // 每隔5条新闻插入一条广告
                    for (int i = 4; i < size; i = i + 5) {
                        if(index<adBeans.size()){
                            LogUtils.info(tag, "=" + adBeans.get(index).getTitle());
                            newsData.add(i, adBeans.get(index++));
                        }
                    }
                    // A null viewIds map throws here and is reported through the catch as a load
                    // failure.
                    view.onNewsLoaded(viewIds.get("RecyclerView"), newsData);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.info(tag,"e="+e);
                    view.onNewsLoadFailed(e.toString());
                }
            }
        },refreshTag);
    }

    /**
     * 提示消息
     * @param msg 消息文本
     */
    public void showToast(String msg){
        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * The map should hold a "RecyclerView" entry and be set before the news response arrives.
     */
    public void setViewIds(HashMap<String,Integer> viewIds){
        this.viewIds=viewIds;
    }

    private String getAdvUrl(){
        return AppConstants.serverUrl() + "/reader-api/api/reader/queryAdvList";
    }


    /**
     * 获取广告数据
     * @param tagName 根据类型获取
     */
    public void loadAdvs(String tagName){
        // The constructor passes the category label as tagName.
        String advurl=getAdvUrl()+"?tagName="+tagName;
        LogUtils.info(tag,"advurl="+advurl);
        HttpHelper.getAsync(activity ,advurl, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.info(tag,"request="+request);
                // A failed ad request does not block the news: the list loads with whatever
                // adBeans already holds.
                loadNews(newsUrl);
            }
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // If readAdvs throws, the finally block still starts the news request before
                    // the exception leaves this callback.
                    readAdvs(response);
                } finally {
                    //广告有结果后再请求新闻
                    loadNews(newsUrl);
                }
            }
            private void readAdvs(Response response) throws IOException {
                final String body = response.body().string();
                LogUtils.info(this.getClass().getName(), "广告数据body=" + body);
                // A body containing the server error marker is ignored entirely, so the previous
                // ads are kept.
                if (!body.contains(AppConstants.ERROR_MARKER)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // A body with no "error" key, or one that is not a JSON object, throws a
                        // JSONException that is only printed, so parsing continues. A non-empty
                        // error value stops here.
                        String error = jsonObject.getString("error");
                        if (!TextUtils.isEmpty(error)) {
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Gson gson = new Gson();
                    // Reset first so that a Gson failure shows up as null below, instead of
                    // leaving the bean from an earlier response.
                    advBean=null;
                    try{
                        advBean = gson.fromJson(body, AdvBean.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(advBean==null){
                        return;
                    }

                    advList= advBean.getData();
                    // Old ads are dropped only once a parsed bean is in hand.
                    adBeans.clear();
                    for (AdvBean.DataBean advItem : advList) {
                        NewsBean.DataBean newsItem = new NewsBean.DataBean();
                        newsItem.setPk(advItem.getId());//id
                        // Fixed texts fill the author and date fields, since an ad item has
                        // neither.
                        newsItem.setAuthor_name("广告");//广告标识
                        LogUtils.info(this.getClass().getName(),"getCreateDate="+advItem.getCreateDate());
                        newsItem.setTitle(advItem.getAdvTitle());//标题
                        newsItem.setDate("广告时间");//日期
                        String advUrl=advItem.getAdvUrl();
                        if (!advUrl.contains("http") && !advUrl.contains("https")) {
                            advUrl = "https://" + advUrl;
                        }
                        newsItem.setUrl(advUrl);//链接
                        if(advItem.getAdvImgs()!=null){
                            // The comma-separated image list fills up to three thumbnails in
                            // order. With a,b,c,d the fourth piece is ignored, and an empty string
                            // still gives one empty first thumbnail.
                            String[] adImgs=advItem.getAdvImgs().split(",");
                            if(adImgs.length>2){
                                newsItem.setThumbnail_pic_s3(adImgs[2]);
                                newsItem.setThumbnail_pic_s2(adImgs[1]);
                                newsItem.setThumbnail_pic_s(adImgs[0]);
                            }else if(adImgs.length>1){
                                newsItem.setThumbnail_pic_s2(adImgs[1]);
                                newsItem.setThumbnail_pic_s(adImgs[0]);
                            }else if(adImgs.length>0){
                                newsItem.setThumbnail_pic_s(adImgs[0]);
                            }

                        }
                        adBeans.add(newsItem);
                    }
                }
            }
        },"adv");

    }

}
