/*
 * Fetches the logged-in user's reading history from the server, hands it to a HistoryCallback, and
 * offers a conversion of the returned entries into news items for display. queryHistory checks
 * login, fills params from the stored phone number and access token, and calls requestHistory,
 * which appends them to the URL and sends one GET at a time. Server errors, token expiry, success
 * and an empty history are each reported through the callback. An empty response body reports
 * nothing.
 */
package com.melvilor.reader.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.google.gson.Gson;
import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.bean.HistoryNewsBean;
import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.listener.HistoryCallback;
import com.melvilor.reader.store.AccountStore;
import com.melvilor.reader.store.TokenStore;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.util.TokenTimeoutHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class QueryHistoryPresenter {
    private final String tag="QueryHistoryPresenter";
    private Activity activity;
    private HistoryCallback callback=null;
    private HashMap<String, String> params=null;
    private AccountStore userPrefs=null;
    private TokenStore tokenPrefs=null;
    /**
     * Blocks overlapping requests: it is false while a request is in flight and reset at the start
     * of both callbacks. Calls made in the meantime are dropped without notice.
     */
    private boolean idle=true;
    private HistoryNewsBean historyBean=null;
    private List<HistoryNewsBean.DataBean> historyList=null;
    public QueryHistoryPresenter(Activity activity, HistoryCallback callback) {
        this.activity=activity;
        this.callback=callback;
        params=new HashMap<>();
        userPrefs=new AccountStore(this.activity);
        tokenPrefs=new TokenStore(this.activity);
    }
    public void queryHistory(){
        // Without a login no request is sent, and the callback gets a prompt to log in.
        if(!App.getInstance().isLogin()){
            callback.onHistoryError("请先登录");
            return;
        }
        // Cleared and refilled on every call, so each request uses values freshly read from the
        // stores.
        if(params.size()!=0){
            params.clear();
        }
        //获得手机号和access_token
        String phone=userPrefs.readValue("phone");
        String access_token=tokenPrefs.readValue("access_token");
        params.put("phoneNum",phone);
        params.put("access_token",access_token);
        requestHistory();
    }
    private void requestHistory(){
        // After queryHistory the map holds two keys, even when a stored value is null, so this
        // check does not stop that path.
        if(params.size()==0){
            return;
        }
        if(!idle){
            return;
        }
        idle=false;
        LogUtils.info(tag,"QueryHistoryNews");
        String url=AppConstants.serverUrl() + "/reader-api/api/reader/queryReadHis";
        url= HttpHelper.appendParams(url,params);
        HttpHelper.getAsync(activity, url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                idle=true;
                // onHistoryError is only reported when the request has a non-empty body() value;
                // otherwise the failure is only logged.
                if(request.body()!=null){
                    String res=request.body().toString();
                    LogUtils.info(tag,"request="+res);
                    if(!TextUtils.isEmpty(res)){
                        callback.onHistoryError("网络阻塞");
                    }
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body=response.body().string();
                LogUtils.info(tag,"body="+body);
                idle=true;
                // Checks run in this order: the server error marker, an empty body (no callback at
                // all), a token error, then the parsed result.
                if(body.contains(AppConstants.ERROR_MARKER)){
                    callback.onHistoryError(AppConstants.SERVER_ERROR_MESSAGE);
                }else if(!TextUtils.isEmpty(body)) {
                    if(TokenTimeoutHelper.isTokenError(body)){
                        callback.onHistoryError("请退出重新登录");
                        LogUtils.info(tag,"token过期了");
                    }else {
                        Gson gson = new Gson();
                        LogUtils.info(tag, "response=" + body);
                        historyBean = gson.fromJson(body, HistoryNewsBean.class);
                        LogUtils.info(tag, "historyNewsBeans_code=" + historyBean.getCode());
                        LogUtils.info(tag, "historyNewsBeans_message=" + historyBean.getMessage());
                        LogUtils.info(tag, "historyNewsBeans_data=" + historyBean.getData());
                        // getCode() is parsed as an integer. Success needs code 200 and data whose
                        // text form is non-empty; anything else is reported as having no history.
                        int code=Integer.valueOf(historyBean.getCode());
                        if(!TextUtils.isEmpty(historyBean.getData().toString())&&code==200){
                                LogUtils.info(tag, "success");
                                callback.onHistoryLoad(historyBean);
                        }else{
                            LogUtils.info(tag, "failed");
                            callback.onHistoryError("暂时没历史记录");
                        }
                    }
                }
            }
        },"history");

    }

    /**
     * 根据输入的历史记录数据集合 返回可显示的数据
     */
    public List<NewsBean.DataBean> convertHistory(List<HistoryNewsBean.DataBean> list){
        List<NewsBean.DataBean> listBeans=new ArrayList<>();
        Gson gson = new Gson();
        LogUtils.info(tag, "bean.getData=" + list);

        JSONArray jsonArray=new JSONArray(list);

        // jsonArray has one element per list entry, so the loop visits each entry once.
        for(int i=0;i<jsonArray.length();i++){
            String data=list.get(i).getData();
            LogUtils.info(tag, "data=" + data);
            NewsBean.DataBean itemNews = null;
            // Each entry's getData() string holds a news item as JSON, which is parsed back into
            // the display type.
            itemNews = gson.fromJson(data, NewsBean.DataBean.class);
            // The second and third thumbnails are blanked, leaving only thumbnail_pic_s from the
            // stored item.
            itemNews.setThumbnail_pic_s2("");
            itemNews.setThumbnail_pic_s3("");
            LogUtils.info(tag, "itemNews=" + itemNews.toString());
            listBeans.add(itemNews);
        }
        return listBeans;
    }
}
