/*
 * Decides at startup whether the stored account can be used as it is or must log in again.
 * checkLogin reads the saved phone and password. If the token has not expired, it publishes the
 * login state to App at once. If the token has expired, it calls login, which posts a password
 * grant to the OAuth token endpoint. TokenCallback then checks the reply; on success it saves the
 * tokens and credentials and reports the outcome to the LoginCheckCallback view.
 */
package com.melvilor.reader.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.google.gson.Gson;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.LoginBean;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.listener.LoginCheckCallback;
import com.melvilor.reader.store.AccountStore;
import com.melvilor.reader.store.TokenStore;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.util.TokenTimeoutHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashPresenter {
    private final String tag = "SplashPresenter";
    private TokenStore tokenStore = null;
    private AccountStore accountStore = null;
    private Activity activity = null;
    private LoginCheckCallback view = null;
    private TokenTimeoutHelper tokenTimer = null;
    private HashMap<String, String> loginParams = null;
    private boolean initial = true;
    /**
     * Filled by checkLogin and read by login and TokenCallback, so checkLogin has to run before
     * either of them.
     */
    private String phone = null;
    private String password = null;

    public SplashPresenter(Activity activity, LoginCheckCallback view) {
        this.activity = activity;
        this.view = view;
        tokenStore = new TokenStore(activity);
        accountStore = new AccountStore(activity);
        tokenTimer = new TokenTimeoutHelper();
        loginParams = new HashMap<>();
    }

    /**
     * A missing phone or password reports no saved account and marks the login check finished.
     */
    public void checkLogin() {
        phone = accountStore.readValue("phone");
        if (TextUtils.isEmpty(phone)) {
            view.onNoSavedAccount(true);
            App.getInstance().setLoginChecked(true);
        } else {
            password = accountStore.readValue("password");
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                view.onNoSavedAccount(true);
                App.getInstance().setLoginChecked(true);
            } else {
                // The check is marked unfinished before deciding, and in this method only the
                // valid-token branch marks it finished again.
                App.getInstance().setLoginChecked(false);
                String accessToken = tokenStore.readValue("access_token");
                boolean isTimeOut = tokenTimer.isTokenExpired();
                if (isTimeOut) {
                    LogUtils.info(tag, "isTimeOut=" + isTimeOut);
                    login();
                } else {
                    view.onTokenValid();
                    App.getInstance().setLoginChecked(true);
                    App.getInstance().setLoggedIn(true);
                    App.getInstance().setPhone(phone);
                    App.setAccessToken(accessToken);
                }
            }
        }
    }

    private void requestToken() {
        LogUtils.info(tag, "doSomething");
        if (null != loginParams) {
            LogUtils.info(tag, "doSomething1");
            LogUtils.info(tag, "map1=" + loginParams.get("username"));
            LogUtils.info(tag, "map2=" + loginParams.get("grant_type"));
            // The reply is handled asynchronously by TokenCallback.
            HttpHelper.authPostAsync(activity, AppConstants.serverUrl() + "/reader-api/oauth/token", loginParams, new TokenCallback(), "login");
        }
    }

    /**
     * Overwrites the same three grant keys in the reused map, so repeated calls send the latest
     * phone and password rather than adding entries.
     */
    public void login() {
        loginParams.put("username", phone);
        loginParams.put("password", password);
        loginParams.put("grant_type", "password");

        LogUtils.info(getClass().getName(), "map1=" + loginParams.get("username"));
        LogUtils.info(getClass().getName(), "map2=" + (TextUtils.isEmpty(loginParams.get("password")) ? "" : "***"));
        LogUtils.info(getClass().getName(), "map2=" + loginParams.get("grant_type"));
        requestToken();
    }

    private class TokenCallback implements Callback {

        @Override
        public void onFailure(Request request, IOException e) {
            // When the request has a body, its text is passed to the view only if it is non-empty.
            // Without a body, the view gets a generic poor-network message.
            if (null != request.body()) {
                String body = request.body().toString();
                if (!TextUtils.isEmpty(body)) {
                    view.onReloginFailed(body);
                }
                LogUtils.info(getClass().getName(), "body=" + body);
            } else {
                view.onReloginFailed("网络信号差");
            }

        }

        @Override
        public void onResponse(Response response) throws IOException {
            String body = response.body().string();
            // A body containing the server error marker is treated as a failed relogin before any
            // JSON parsing.
            if (body.contains(AppConstants.ERROR_MARKER)) {
                view.onReloginFailed(AppConstants.SERVER_ERROR_MESSAGE);
            } else {
                LogUtils.info(getClass().getName(), "body=" + body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    LogUtils.info(tag, "jsonObject=" + jsonObject);
                    // optString returns an empty string for a missing key, so only a reply that
                    // actually carries error_description counts as a failure. A body that is not
                    // JSON at all fails in the catch.
                    String error_description = jsonObject.optString("error_description");
                    if (!TextUtils.isEmpty(error_description)) {
                        view.onReloginFailed("登陆失败");
                        return;
                    }
                } catch (JSONException e) {
                    LogUtils.info(tag, "e=" + e.toString());
                    e.printStackTrace();
                    view.onReloginFailed("登陆失败");
                    return;
                }
                Gson gson = new Gson();
                LogUtils.info(tag, "Gson=" + body);
                LoginBean responseObj = gson.fromJson(body, LoginBean.class);
                LogUtils.info(getClass().getName(), responseObj.toString());
                // Both tokens must be present. A reply lacking either is reported using the
                // Response's own string instead of its body.
                if (null != responseObj.getAccess_token() && null != responseObj.getRefresh_token()) {
                    tokenStore.save(responseObj);

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("username", phone);
                    hashMap.put("password", password);
                    accountStore.save(hashMap);


                    // The tokens are saved together with the current time in milliseconds, next to
                    // expires_in, marking when this token lifetime started.
                    App.getInstance().saveToken(responseObj.getAccess_token(), responseObj.getRefresh_token(),
                            System.currentTimeMillis(), responseObj.getExpires_in());

                    //设置登录成功的手机号码
                    App.getInstance().setPhone(loginParams.get("username"));
                    LogUtils.info(getClass().getName(), "responseObj");
                    view.onReloginSuccess(responseObj.toString());
                } else {
                    view.onReloginFailed(response.toString());
                }
            }

        }
    }
}
