/*
 * Performs the daily check-in request and turns the server's reply into success or failure calls
 * on the SignInCallback view. signIn fills a reused parameter map with the stored phone number and
 * access token, then hands off to putParamToSignInEveryDay, which posts it asynchronously. Two
 * flags gate the request: canRequest blocks overlapping requests while one is in flight, and
 * canSignIn blocks any further attempt until setCanSignIn re-enables it.
 */
package com.melvilor.reader.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.google.gson.Gson;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.SmsBean;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.listener.SignInCallback;
import com.melvilor.reader.store.AccountStore;
import com.melvilor.reader.store.TokenStore;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.util.TokenTimeoutHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到presenter
 */
public class SignInPresenter {
    private final String tag = SignInPresenter.class.getSimpleName();
    /**
     * Reused across attempts; signIn clears it before each refill.
     */
    private HashMap<String, String> mapSignIn = null;
    private SignInCallback view = null;
    private Activity activity = null;
    private final String signInTag = "SignIn";
    //为防止多次请求，进行频率控制
    private boolean canRequest = true;
    /**
     * No response path resets this flag, unlike canRequest. After one attempt, only
     * setCanSignIn(true) allows another.
     */
    private boolean canSignIn = true;
    private SmsBean smsBean = null;
    private TokenStore tokenStore = null;
    private AccountStore accountStore = null;

    public SignInPresenter(Activity activity, SignInCallback view) {
        this.activity = activity;
        this.view = view;
        mapSignIn = new HashMap<>();
        tokenStore = new TokenStore(this.activity);
        accountStore = new AccountStore(this.activity);
    }

    private void putParamToSignInEveryDay() {
        LogUtils.info(tag, "putParamToSignInEveryDay");
        LogUtils.info(tag, "map_signIn=" + mapSignIn);
        // Both flags are cleared before the post, so a second tap during the request is ignored.
        if (mapSignIn != null && canRequest && canSignIn) {
            canRequest = false;
            canSignIn = false;
            LogUtils.info(tag, "putParamToSignInEveryDay");
            HttpHelper.postAsync(activity, AppConstants.serverUrl() + "/reader-api/api/reader/doDailyCheckIn", mapSignIn, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    request.body().toString();
                    // A network failure frees canRequest but leaves canSignIn false.
                    canRequest = true;
                    view.onSignInFailed("网络访问超时");
                    LogUtils.info(tag, "request=" + request.body().toString());
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // canRequest is freed as soon as any response arrives, before the body is
                    // examined.
                    canRequest = true;
                    final String responeString = response.body().string();
                    if (responeString.contains(AppConstants.ERROR_MARKER)) {
                        view.onSignInFailed(AppConstants.SERVER_ERROR_MESSAGE);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(responeString);
                            LogUtils.info(tag, "jsonObject=" + jsonObject);
                            // getString throws when a key is missing. A reply without
                            // error_description or error therefore lands in the catch and
                            // continues to the Gson parsing below. Only a reply carrying both keys
                            // is checked for a token error or a non-empty error.
                            String error_description = jsonObject.getString("error_description");
                            String error = jsonObject.getString("error");
                            LogUtils.info(tag, "error=" + error);
                            if (TokenTimeoutHelper.isTokenError(responeString)) {
                                //执行token过期相关方法回调
                                view.onSignInFailed("请退出重新登录");
                                LogUtils.info(tag, "token过期了");
                                return;
                            }
                            // A non-empty error that is not a token error ends handling without
                            // any view callback.
                            if (!TextUtils.isEmpty(error)) {
                                return;
                            }
                        } catch (JSONException e) {
                            LogUtils.info(tag, "e=" + e.toString());
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        LogUtils.info(tag, "response=" + responeString);
                        smsBean = gson.fromJson(responeString, SmsBean.class);
                        LogUtils.info(tag, "smsBean=" + smsBean.getCode());
                        LogUtils.info(tag, "message=" + smsBean.getMessage());
                        LogUtils.info(tag, "data=" + smsBean.getData());
                        // The code field is parsed as an integer. Only 200 and 210 produce a
                        // callback; any other code is ignored.
                        int code = Integer.valueOf(smsBean.getCode());
                        switch (code) {
                            case 200:
                                // gold stays -1 when data has no gold field or cannot be parsed,
                                // and that case is reported as already checked in today. For
                                // example, data {"gold":5} yields onSignInSuccess("+5").
                                int gold = -1;
                                try {
                                    JSONObject jsonObject = new JSONObject(smsBean.getData().toString());
                                    gold = jsonObject.getInt("gold");
                                    LogUtils.info(tag, "gold=" + gold);
                                    LogUtils.info(tag, "200");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (gold == -1) {
                                    view.onSignInFailed("今日已签到");
                                } else {
                                    view.onSignInSuccess("+" + gold);
                                }
                                break;
                            case 210:
                                String message = smsBean.getMessage().toString();
                                view.onSignInFailed(message);
                                break;
                        }
                    }
                }
            }, signInTag);
        }
    }

    /**
     * The only way to re-enable check-in after an attempt has cleared canSignIn.
     */
    public void setCanSignIn(boolean canSignIn) {
        this.canSignIn = canSignIn;
    }

    public void signIn() {
        // A sign-in state of 1 in App short-circuits locally, without any request.
        if (App.getInstance().getSignInState() == 1) {
            view.onSignInFailed("今日已签到");
        } else {
            String access_token = tokenStore.readValue("access_token");
            String phoneNum = accountStore.readValue("phone");
            // The token is masked in the log, so only whether it is empty shows.
            LogUtils.info(tag, "access_token=" + (TextUtils.isEmpty(access_token) ? "" : "***"));
            LogUtils.info(tag, "phoneNum=" + phoneNum);
            if (mapSignIn.size() != 0) {
                mapSignIn.clear();
            }
            mapSignIn.put("phoneNum", phoneNum);
            mapSignIn.put("access_token", access_token);
            putParamToSignInEveryDay();
        }
    }
}
