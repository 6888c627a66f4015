/*
 * Logs in with a password grant against the OAuth token endpoint. login keeps the caller's map and
 * posts it through HttpHelper.authPostAsync. A body containing the error marker, or one that is
 * not valid JSON, gives the server-error message. An error_description mentioning Bad credentials
 * gives the wrong-credentials message. Otherwise the body is parsed into a LoginBean. When both
 * tokens are present, they are saved to TokenStore and App along with the current time and
 * expires_in. The username becomes the phone, the login flag is set and onLoginSuccess fires.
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
import com.melvilor.reader.listener.LoginCallback;
import com.melvilor.reader.store.TokenStore;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {

    private final String tag = "LoginPresenter";
    /**
     * Holds the caller's map itself, and the reply handler reads username from it after the
     * request returns.
     */
    private HashMap<String, String> params = null;//参数
    /**
     * Used only as the tag argument of authPostAsync. The grant_type form value comes from the
     * caller's map.
     */
    private final String grantType = "password";//类型
    private LoginCallback view = null;//通知ui刷新
    private TokenStore tokenStore = null;//保存token
    private Activity activity= null;
    public LoginPresenter(LoginCallback callback, Activity activity) {
        this.view = callback;
        this.activity=activity;
        this.tokenStore =new TokenStore(this.activity);
    }

    private void postLogin() {
        LogUtils.info(tag,"doSomething");
        // A null map sends nothing and calls no callback.
        if (params == null) {
            return;
        }
        LogUtils.info(tag,"doSomething1");
        LogUtils.info(tag,"map1="+params.get("username"));
        LogUtils.info(tag,"map2="+params.get("grant_type"));
        HttpHelper.authPostAsync(activity, AppConstants.serverUrl() + "/reader-api/oauth/token", params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                if (request.body() != null) {
                    String body = request.body().toString();
                    if (!TextUtils.isEmpty(body)) {
                        // A failed request with a non-empty body shows that body's toString as the
                        // failure text.
                        view.onLoginFailed(body);
                    }
                    LogUtils.info(getClass().getName(), "body=" + e.toString());
                } else {
                    view.onLoginFailed("网络信号差");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();//返回map > gson >bean
                LogUtils.info(getClass().getName(),"body="+body);
                if (body.contains(AppConstants.ERROR_MARKER)) {
                    view.onLoginFailed(AppConstants.SERVER_ERROR_MESSAGE);
                }else {
                    try {
                        JSONObject jsonObject=new JSONObject(body);
                        LogUtils.info(tag,"jsonObject="+jsonObject);
                        // optString returns an empty string when the key is absent, so a normal
                        // token reply passes this check. Only a body that is not valid JSON
                        // reaches the catch block.
                        String errorDescription = jsonObject.optString("error_description");
                        if (!TextUtils.isEmpty(errorDescription)&&errorDescription.contains("Bad credentials")){
                            view.onLoginFailed("用户或密码错误");
                            return;
                        }
                    } catch (JSONException e) {
                        LogUtils.info(tag,"e="+e.toString());
                        e.printStackTrace();
                        view.onLoginFailed(AppConstants.SERVER_ERROR_MESSAGE);
                        return;
                    }
                    Gson gson = new Gson();
                    LogUtils.info(tag,"Gson="+body);
                    LoginBean bean = gson.fromJson(body, LoginBean.class);
                    // Login counts as successful only when both access and refresh tokens are
                    // present, and otherwise reports a generic failure.
                    if (bean.getAccess_token() != null && bean.getRefresh_token() != null) {
                        tokenStore.save(bean);
                        App.getInstance().saveToken(bean.getAccess_token(), bean.getRefresh_token(), System.currentTimeMillis(), bean.getExpires_in());
                        App.getInstance().setPhone(params.get("username"));
                        App.getInstance().setLoggedIn(true);
                        view.onLoginSuccess(bean);
                    } else {
                        view.onLoginFailed("登录失败");
                    }
                }

            }
        }, grantType);
    }

    /**
     * The map should contain username, which later becomes App's phone, and it is logged here
     * together with grant_type.
     */
    public void login(HashMap<String, String> params) {
        this.params = params;
        LogUtils.info(getClass().getName(),"map1="+params.get("username"));
        LogUtils.info(getClass().getName(),"map2=******");
        LogUtils.info(getClass().getName(),"map2="+params.get("grant_type"));
        postLogin();
    }
    
}
