/*
 * Fetches the app's initial configuration from the server as soon as it is constructed and copies
 * the values it carries into static fields of AppConstants and into App. The GET callback filters
 * out error-marker bodies, bodies that are not JSON and responses with a non-empty error field,
 * then maps the body to AppConfigBean. A code of 200 applies each non-empty setting and tells the
 * view it loaded. It then reads a nested JSON string from the version data, finds the entry whose
 * key matches the install channel name ignoring case, and sets App's version-and-market switch
 * from that entry.
 */
package com.melvilor.reader.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.google.gson.Gson;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.AppConfigBean;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.listener.AppConfigCallback;
import com.melvilor.reader.util.AppInfoHelper;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigPresenter {
    private AppConfigCallback view = null;
    private Context context = null;

    private AppConfigBean config = null;

    public AppConfigPresenter(Context context, AppConfigCallback view) {
        super();
        this.view = view;
        this.context = context;
        // view is assigned before fetchConfig runs, so the request starts only once the presenter
        // can report to it; each new instance fetches again.
        fetchConfig();
    }

    /**
     * 获取app配置信息
     */
    private void fetchConfig() {
        HttpHelper.getAsync(context,
                AppConstants.serverUrl() + "/reader-api/api/reader/queryInitConfig", new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A non-empty request body text goes to the view, an empty one is only
                        // logged so the view hears nothing, and a missing body gives the
                        // weak-signal message.
                        if (request.body() != null) {
                            String rspString = request.body()
                                    .toString();
                            if (!TextUtils.isEmpty(rspString)) {
                                view.onConfigFailed(rspString);
                            }
                            LogUtils.info(tag, "request=" + rspString);
                        }else{
                            view.onConfigFailed("网络信号差");
                        }

                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String body = response.body().string();
                        if (body.contains(AppConstants.ERROR_MARKER)) {
                            view.onConfigFailed(AppConstants.NETWORK_ERROR_MSG);
                            return;
                        }
                        try {
                            String error = "";
                            JSONObject jsonObject_error = new JSONObject(body);
                            //解析“error”字段
                            error = jsonObject_error.optString("error");
                            if (!TextUtils.isEmpty(error)) {
                                view.onConfigFailed("存在error返回数据");
                                return;
                            }
                        } catch (JSONException e) {
                            //响应不是JSON
                            e.printStackTrace();
                            // A body that is not JSON is reported as a network error and never
                            // reaches Gson.
                            view.onConfigFailed(AppConstants.NETWORK_ERROR_MSG);
                            return;
                        }
                        Gson gson = new Gson();
                        LogUtils.info(tag, "response=" + body);
                        config = gson.fromJson(body, AppConfigBean.class);
                        LogUtils.info(tag, "smsBean=" + config.getCode());
                        LogUtils.info(tag, "data=" + config.getData());
                        int code = Integer.valueOf(config.getCode());
                        if (code == 200) {
                            AppConfigBean.DataBean data = config.getData();
                            // Each setting is overwritten only when the server sends a value, so
                            // an empty field, or a frequency of 0, keeps what AppConstants already
                            // held; a duration of "30" sets READ_NEED_TIME to 30.
                            if (!TextUtils.isEmpty(data.getDuration())) {
                                AppConstants.READ_NEED_TIME = Integer.valueOf(data.getDuration());
                                LogUtils.info(tag, "READ_NEED_TIME=" + AppConstants.READ_NEED_TIME);
                            }
                            if (data.getFrequency() != 0) {
                                AppConstants.READ_FREQUENCY = data.getFrequency();
                                LogUtils.info(tag, "READ_NEED_TIME=" + AppConstants.READ_FREQUENCY);
                            }
                            if (!TextUtils.isEmpty(data.getFaqUrl())) {
                                // faqUrl and registerInfoUrl are joined to pagesUrl plus the
                                // reader API path, while inviteUrl below is stored exactly as
                                // sent.
                                AppConstants.FAQ_URL = AppConstants.pagesUrl() + "/reader-api/api/reader/" + data.getFaqUrl();
                                LogUtils.info(tag, "faqUrl=" + AppConstants.FAQ_URL);
                            }
                            if (!TextUtils.isEmpty(data.getInviteUrl())) {
                                AppConstants.REWARD_RULE_URL = data.getInviteUrl();
                                LogUtils.info(tag, "REWARD_RULE_URL=" + AppConstants.REWARD_RULE_URL);
                            }
                            if (!TextUtils.isEmpty(data.getRegisterInfoUrl())) {
                                AppConstants.USER_AGREEMENT_URL = AppConstants.pagesUrl() + "/reader-api/api/reader/" + data.getRegisterInfoUrl();
                                LogUtils.info(tag, "USER_AGREEMENT_URL=" + AppConstants.USER_AGREEMENT_URL);
                            }
                            // The view is told of success before the channel switch is worked out,
                            // so the switch has not yet been updated when onConfigLoaded runs.
                            view.onConfigLoaded("成功获取App配置");
                            //开屏广告展示强控
                            String jsonStr = config.getData().getAppVersionVo().getConfigData();
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(jsonStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Iterator<String> it = null;
                            if (jsonObject != null)
                                it = jsonObject.keys();
                            if (it != null) {
                                List<String> l_keys = new ArrayList<String>();
                                List<String> l_keyChild = new ArrayList<String>();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    //得到object的key值
                                    l_keys.add(key);
                                }
                                // The channel name is looked up by AppInfoHelper under the
                                // YFAXInstallChannel name and compared with every top-level key.
                                String channelName = new AppInfoHelper().getChannelName(context, "YFAXInstallChannel");
                                for (int i = 0; i < l_keys.size(); i++) {
                                    // 按安装渠道查找对应的开关配置
                                    if (l_keys.get(i).toUpperCase().equals(channelName.toUpperCase())) {
                                        String channelKey = l_keys.get(i);
                                        String channelConfig = null;
                                        try {
                                            // The whole string is parsed again to read this key's
                                            // value, which must in turn be a JSON object string.
                                            channelConfig = new JSONObject(jsonStr).getString(channelKey);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(channelConfig);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Log.v("SplashSwitch", "kaiping str:" + channelConfig);
                                        // A channel value that does not parse as a JSON object
                                        // moves on to the next key instead of stopping the whole
                                        // update.
                                        if (jsonObject == null) {
                                            continue;
                                        }
                                        it = jsonObject.keys();
                                        while (it.hasNext()) {
                                            //得到object的key值
                                            l_keyChild.add(it.next());
                                        }
                                        // The first child key equal to VER_AND_MARKET_SWITCH_KEY,
                                        // ignoring case, decides the switch and ends the inner
                                        // loop.
                                        for (int j = 0; j < l_keyChild.size(); j++) {
                                            if (l_keyChild.get(j).toUpperCase().equals(AppConstants.VER_AND_MARKET_SWITCH_KEY.toUpperCase())) {
                                                String verandMarketSwitch = "";
                                                try {
                                                    verandMarketSwitch = new JSONObject(channelConfig).getString(l_keyChild.get(j));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                Log.v("SplashSwitch", "kaiping verAndMarketSwitch:" + verandMarketSwitch);
                                                // Only the exact string "1" turns the switch on; any
                                                // other value, including the empty string left when
                                                // the read fails, turns it off.
                                                if ("1".equals(verandMarketSwitch)) {
                                                    App.getInstance().setVerAndMarketSwitch(true);
                                                } else {
                                                    App.getInstance().setVerAndMarketSwitch(false);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            LogUtils.info(tag, "fail");
                            // Non-200 codes give a fixed failure message, and none of the settings
                            // above change.
                            view.onConfigFailed("获取App配置失败");
                        }
                    }
                }, "AppInit");
    }

    private final String tag = "AppConfigPresenter";
}
