/*
 * Gets the user's invite code, either from the AccountStore cache or from the doShareUrl endpoint.
 * Both public methods refill the shared params map and phone field before calling postInviteCode.
 * The reply handler reads that phone field when it caches the code. A reply with code "200" and
 * non-empty data is reported, cached per phone and set on App. Any other reply reports a failure
 * and calls saveInviteCode with nulls.
 */
package com.melvilor.reader.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.listener.InviteCodeLoadCallback;
import com.melvilor.reader.store.AccountStore;
import com.melvilor.reader.store.TokenStore;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodePresenter {

    private String tag = "GetInviteCodePresenter";
    private AccountStore userPrefs = null;
    private TokenStore tokenStore = null;
    private InviteCodeLoadCallback view = null;
    private Activity activity = null;
    private HashMap<String, String> params = null;
    /**
     * Set by both public methods before posting. The reply callback saves under whatever phone the
     * latest call read.
     */
    private String phone = null;
    public InviteCodePresenter(Activity activity, InviteCodeLoadCallback accountView) {
        this.view=accountView;
        this.activity=activity;
        tokenStore = new TokenStore(this.activity);
        userPrefs = new AccountStore(this.activity);
        params=new HashMap<>();
    }

    /**
     * Sends only after a caller has filled params. An empty map returns without any callback.
     */
    private void postInviteCode(){
        if (params.size()==0){
            return;
        }
        HttpHelper.postAsync(activity, AppConstants.serverUrl() + "/reader-api/api/reader/doShareUrl", params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                if (request.body() != null) {
                    String body = request.body().toString();
                    if (!TextUtils.isEmpty(body)) {
                        view.onInviteCodeFailed("获取邀请码失败,请检查网络");
                    }
                    LogUtils.info(tag, "bodyFailure=" + body);
                } else {
                    view.onInviteCodeFailed("网络信号差");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                if (body.contains(AppConstants.ERROR_MARKER)) {
                    view.onInviteCodeFailed(AppConstants.SERVER_ERROR_MESSAGE);
                } else {
                    LogUtils.info(tag,"bodySuccess="+body);
                    // An empty body gives no callback at all.
                    if (!TextUtils.isEmpty(body)) {
                        JSONObject jsonObject = null;
                        String code = null;
                        String data = null;
                        // code and data must both be present, because a missing key throws and
                        // gives the failure message.
                        try {
                            jsonObject =new JSONObject(body);
                            code = jsonObject.getString("code");
                            data = jsonObject.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            view.onInviteCodeFailed("获取邀请码失败,请检查网络");
                            return;
                        }
                        if ("200".equals(code)&&!TextUtils.isEmpty(data)) {
                            view.onInviteCodeLoaded(data);
                            userPrefs.saveInviteCode(phone, data);
                            App.getInstance().setInviteCode(data);
                        } else {
                            view.onInviteCodeFailed("获取邀请码失败,请检查网络");
                            userPrefs.saveInviteCode(null, null);
                        }
                    }
                }

            }
        },"inviteCode");
    }
    /**
     * Always goes to the network and skips the cache, but first requires a non-empty phone and
     * access token. Each missing value gives its own failure message.
     */
    public void requestInviteCode(){
        if (params.size()!=0){
            params.clear();
        }
        phone = userPrefs.readValue("phone");
        if (TextUtils.isEmpty(phone)) {
            view.onInviteCodeFailed("没有手机号码");
        } else {
            String access_token = tokenStore.readValue("access_token");
            /**
             * token为空则不去请求
             */
            if (TextUtils.isEmpty(access_token)) {
                view.onInviteCodeFailed("token为空,不能请求邀请码");
            } else {
                params.put("phoneNum", phone);//手机号码
                params.put("access_token", access_token);
                postInviteCode();
                LogUtils.info(tag, "去调用请求");
            }
        }
    }

    /**
     * Tries the code cached for the stored phone first. Only when that is empty does it post, and
     * it does not check the phone or token for emptiness.
     */
    public void loadInviteCode() {
        if (params.size()!=0){
            params.clear();
        }
        phone = userPrefs.readValue("phone");
        String inviteCode = userPrefs.readInviteCode(phone);
        if (!TextUtils.isEmpty(inviteCode)) {
            view.onStoredInviteCode(inviteCode);
        } else {
            String access_token = tokenStore.readValue("access_token");
            params.put("phoneNum", phone);//手机号码
            params.put("access_token", access_token);
            postInviteCode();
        }
    }
}
