/*
 * Runs the reading-reward flow for a news item, and it also shares a web link. recordRead posts a
 * read record to the doReadHis endpoint. Its reply sets readHisId and isAward, and awardCoin
 * checks both before it posts to doReadAward, so a read record must succeed before any award
 * request is sent. Award replies are sorted into server-error text, token errors, error JSON, and
 * a code-based SmsBean payload, and each one is reported to the ReadAwardCallback. The canRequest
 * flag lets only one award request be pending at a time, and shareWeb works apart from all of
 * this.
 */
package com.melvilor.reader.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.melvilor.reader.R;
import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.bean.SmsBean;
import com.melvilor.reader.listener.ReadAwardCallback;
import com.melvilor.reader.store.AccountStore;
import com.melvilor.reader.store.TokenStore;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.util.TokenTimeoutHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardCoinPresenter {

    private String tag = "AwardCoinPresenter";
    /**
     * Each awardCoin call empties and refills this map before it is sent as the award request's
     * parameters.
     */
    private HashMap<String, String> awardParams = null;//奖励参数
    private HashMap<String, String> readParams = null;//阅读记录
    private ReadAwardCallback view = null;//刷新ui
    private Activity activity = null;
    /**
     * Cleared when an award request starts and set again in both of its callbacks. While it is
     * false, an awardCoin call still fills awardParams but nothing is posted.
     */
    private boolean canRequest = true;//true表示能进行网络请求，false表示不行

    /**
     * Passed as the tag argument of each award post.
     */
    private final String requestTag = "getCoin";
    private SmsBean smsBean = null;
    private AccountStore userPrefs = null;
    private TokenStore tokenStore = null;
    /**
     * A code-200 reply whose data carries no gold is compared with this text to tell a re-read
     * article apart from a zero-coin award.
     */
    private final String awardSkipMessage = "文章已获取奖励，跳过处理";//如果重复阅读文章，则会提示已阅读
    /**
     * Set only from a successful read-record reply. While it is empty, awardCoin returns without
     * sending anything.
     */
    private String readHisId = null;
    /**
     * Filled from the isAward field of the read-record reply.
     */
    private int isAward = 0;//如果为1表示已获取奖励，则不会给提示；如果为0则可以获取

    public AwardCoinPresenter(Activity activity, ReadAwardCallback shareView) {
        this.activity = activity;
        this.view = shareView;
        awardParams = new HashMap<>();//必须不为null
        readParams = new HashMap<>();
        userPrefs = new AccountStore(this.activity);
        tokenStore = new TokenStore(this.activity);
    }

    /**
     * Posts awardParams only when no award request is pending. The reply is tested in this order:
     * a body containing the error marker, a token error, then a JSON object with error keys. A
     * normal reply only reaches the code-based branch because getString throws when its error keys
     * are missing.
     */
    private void postAward() {
        LogUtils.info(tag, "putParamToGetCoid");
        LogUtils.info(tag, "map_awardCoin=" + awardParams);
        if (awardParams != null) {
            if (canRequest) {
                // Cleared before the asynchronous post, so a second call before a callback arrives
                // posts nothing.
                canRequest = false;
                LogUtils.info(tag, "doSomeToRegister1");
                HttpHelper.postAsync(activity, AppConstants.serverUrl() + "/reader-api/api/reader/doReadAward", awardParams, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        canRequest = true;
                        // On failure, a request body with a non-empty string shows the congestion
                        // message, and a missing body shows the weak-signal message.
                        if (request.body() != null) {
                            String body = request.body().toString();
                            if (!TextUtils.isEmpty(body)) {
                                view.onAwardMessage("网络阻塞");
                            }
                            LogUtils.info(tag, "request=" + body);
                        } else {
                            view.onAwardMessage("网络信号差");
                        }

                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        canRequest = true;
                        String body = response.body().string();
                        if (body.contains(AppConstants.ERROR_MARKER)) {
                            view.onAwardMessage(AppConstants.SERVER_ERROR_MESSAGE);
                        } else if (TokenTimeoutHelper.isTokenError(body)) {
                            view.onAwardMessage("请退出重新登录");
                            LogUtils.info(tag, "true");
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                LogUtils.info(tag, "jsonObject=" + jsonObject);
                                // getString throws JSONException when either key is absent, which
                                // sends ordinary replies into the catch block below.
                                String errorDescription = jsonObject.getString("error_description");
                                String error = jsonObject.getString("error");
                                // A reply whose error mentions Internal Server Error gets no
                                // message. Any other error shows either the re-login prompt for an
                                // invalid token or the server's error_description.
                                if (TextUtils.isEmpty(error) || !error.contains("Internal Server Error")) {
                                    LogUtils.info(tag, "error=" + error);
                                    if (!TextUtils.isEmpty(error) && error.contains(AppConstants.ERROR_TOKEN_INVALID)) {
                                        view.onAwardMessage("请退出重新登录");
                                    } else {
                                        view.onAwardMessage(errorDescription);
                                    }
                                }
                            } catch (JSONException e) {
                                LogUtils.info(tag, "e=" + e.toString());
                                e.printStackTrace();
                                Gson gson = new Gson();
                                LogUtils.info(tag, "response=" + body);
                                smsBean = gson.fromJson(body, SmsBean.class);
                                LogUtils.info(tag, "smsBean=" + smsBean.getCode());
                                LogUtils.info(tag, "message=" + smsBean.getMessage());
                                LogUtils.info(tag, "data=" + smsBean.getData());
                                // The code arrives as a string and is parsed here, for example
                                // "200" becomes 200.
                                int code = Integer.valueOf(smsBean.getCode());
                                if (code == 200) {
                                    // Stays -1 as a marker when data is not JSON holding gold. For
                                    // example, the skip text makes new JSONObject throw, so
                                    // control goes to the awardSkipMessage comparison below.
                                    int coin = -1;
                                    try {
                                        if (smsBean.getData() == null) {
                                            view.onAwardMessage(smsBean.getMessage().toString());
                                            return;
                                        }
                                        JSONObject jsonObject = new JSONObject(smsBean.getData().toString());
                                        coin = jsonObject.getInt("gold");
                                        int awardType = jsonObject.getInt("awardType");
                                        // An awardType of 1 reports only the bare coin count
                                        // through onAwardCoins and skips the reward message.
                                        if (awardType == 1) {
                                            view.onAwardCoins(String.valueOf(coin));
                                            return;
                                        }
                                        LogUtils.info(tag, "gold=" + coin);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    LogUtils.info(tag, "200");
                                    if (coin != -1) {
                                        // For example, gold 5 produces the text "获得阅读奖励\n+5金币".
                                        String message = "获得阅读奖励\n+" + coin + "金币";
                                        view.onAwardReceived(message);
                                    } else {
                                        if (smsBean.getData().toString().equals(awardSkipMessage)) {
                                            view.onAwardMessage("该文章已阅读");

                                        } else {
                                            // Any other data without gold is reported as an award
                                            // of zero coins.
                                            view.onAwardReceived("成功获取0个金币");
                                        }

                                    }

                                } else if (code == 208) {
                                    //208不做处理
                                } else if (code == 211 && !App.getInstance().isAwardBlocked()) {
                                    App.getInstance().setAwardBlocked(true);

                                } else {
                                    view.onAwardMessage(smsBean.getMessage().toString());
                                }
                            }
                        }
                    }
                }, requestTag);
            }
        }

    }

    /**
     * Runs its checks in this order: logged in, then block flag, isAward and readHisId, then
     * stored phone, then both tokens. Every failing check shows a message except the second, which
     * returns silently. Once all pass, it fills four parameters and calls postAward.
     */
    public void awardCoin(NewsBean.DataBean item) {

        if (!App.getInstance().isLogin()) {
            view.onAwardMessage("登录阅读才能获取金币哦");
            return;
        }
        if (App.getInstance().isAwardBlocked() || isAward == 1 || TextUtils.isEmpty(readHisId)) {
            return;
        }
        // Emptied first because an earlier call may have returned after putting only the phone.
        if (awardParams.size() != 0) {
            awardParams.clear();
        }
        String phone = userPrefs.readValue("phone");
        String token = tokenStore.readValue("access_token");
        if (TextUtils.isEmpty(phone)) {
            view.onAwardMessage("手机号码不对");
            return;
        }
        awardParams.put("phoneNum", phone);
        // Both the stored token and App's token must be non-empty, but only the stored one is
        // sent.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(App.getAccessToken())) {
            view.onAwardMessage("请先登录");
            return;
        }
        awardParams.put("access_token", token);
        awardParams.put("primaryKey", item.getPk());
        awardParams.put("readHisId", readHisId);
        postAward();

    }

    /**
     * When logged in, sends the phone, the item's toString, its pk and the stored token. Unlike
     * awardCoin, it does not check the phone or token for emptiness. When logged out, it only
     * logs.
     */
    public void recordRead(NewsBean.DataBean item) {

        if (App.getInstance().isLogin()) {
            if (readParams.size() != 0) {
                readParams.clear();
            }
            String phone = userPrefs.readValue("phone");
            String token = tokenStore.readValue("access_token");
            readParams.put("phoneNum", phone);
            readParams.put("data", item.toString());
            readParams.put("primaryKey", item.getPk());
            readParams.put("access_token", token);
            postReadRecord();
        } else {
            LogUtils.info(tag, "请先登录才可以获取奖励");
        }

    }

    /**
     * Returns when no parameters have been filled.
     */
    private void postReadRecord() {
        if (readParams.size() == 0 || readParams == null) {
            return;
        }
        LogUtils.info(tag, "map_readNews=" + readParams.size());
        HttpHelper.postAsync(activity, AppConstants.serverUrl() + "/reader-api/api/reader/doReadHis", readParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                String body = request.body().toString();
                LogUtils.info(tag, "body=" + body);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                LogUtils.info(tag, "body=" + body);
                if (TokenTimeoutHelper.isTokenError(body)) {
                    view.onAwardMessage("请退出重新登录");
                    LogUtils.info(tag, "请退出重新登录");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // A reply that has an "error" key is only logged. getString throws when
                        // the key is absent, so the success handling lives in the catch block.
                        jsonObject.getString("error");
                        LogUtils.info(tag, "发送错误");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.info(tag, "1-1");
                        Gson gson = new Gson();
                        SmsBean bean = gson.fromJson(body, SmsBean.class);
                        LogUtils.info(tag, "Data=" + bean.getData());
                        if (bean.getData() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(bean.getData().toString());
                                // readHisId is assigned before isAward is read. If isAward is
                                // missing, readHisId is still updated but isAward keeps its old
                                // value and onReadRecorded is not called.
                                readHisId = jsonObject.getString("readHisId");
                                isAward = jsonObject.getInt("isAward");
                                view.onReadRecorded("发送成功");
                                LogUtils.info(tag, "isAward=" + isAward);
                                //获取readHisId
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                    }
                }

            }
        }, "recordNews");
    }

    /**
     * Builds a UMWeb from the url, title, description and launcher-icon thumbnail, then shares it
     * to the given platform. The listener only logs. The activity parameter here hides the field
     * of the same name.
     */
    public void shareWeb(SHARE_MEDIA shareType, Activity activity, String url, String title, String description) {

        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (share_media == SHARE_MEDIA.QQ) {
                    LogUtils.info(tag, "分享到QQ");
                }
                LogUtils.info(tag, "onStart");
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                LogUtils.info(tag, "onResult");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                if (share_media == SHARE_MEDIA.QQ) {
                    LogUtils.info(tag, "分享到QQ出错");
                }
                LogUtils.info(tag, "onError:" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                LogUtils.info(tag, "onCancel");
            }
        };
        // The thumbnail is built with the application instance, not the passed activity.
        UMImage image = new UMImage(App.getInstance(), R.mipmap.ic_launcher);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        web.setThumb(image);
        new ShareAction(activity).setPlatform(shareType).withText(title).withMedia(web).setCallback(umShareListener).share();
    }
}
