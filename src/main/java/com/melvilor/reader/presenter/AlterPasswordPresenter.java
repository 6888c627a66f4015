/*
 * Sends two kinds of POST request for a password change, one asking the server to send an SMS code
 * and one submitting the new password, and reports each result to the AlterPasswordCallback passed
 * in. Each public entry point stores its parameters in a field and then calls a private sender.
 * The sender returns early unless the shared idle flag is true, so only one request of either kind
 * runs at a time and extra taps are dropped rather than queued. Response bodies are checked for an
 * error marker and parsed into an SmsBean, and a code of 200 counts as success. After a successful
 * reset, the cached SMS code and its time are cleared through CodeStore.
 */
package com.melvilor.reader.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.google.gson.Gson;
import com.melvilor.reader.bean.SmsBean;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.listener.AlterPasswordCallback;
import com.melvilor.reader.store.CodeStore;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterPasswordPresenter {

    private AlterPasswordCallback view;
    private AlterPasswordPresenter self;
    private SmsBean smsBean;
    private Activity activity;

    public AlterPasswordPresenter(Activity activity, AlterPasswordCallback view) {
        super();
        this.view = view;
        this.activity = activity;
        // resetParams is created once here and refilled by each resetPassword call, unlike
        // smsParams, which stays null until requestSms assigns it.
        resetParams = new HashMap<String, String>();
        codeStore = new CodeStore(this.activity);
    }

    private Map<String, String> smsParams = null;

    /**
     * 发出获取验证码请求
     *
     * @param map 请求参数
     */
    public void requestSms(HashMap<String, String> map) {
        // The caller's map itself is kept, not a copy, and doSendSms reads it straight after.
        smsParams = map;
        LogUtils.info(tag, "map=" + map);
        doSendSms();
    }

    private void doSendSms() {
        LogUtils.info(tag, "doSomething");
        // Returns without calling the view at all while any request is in flight; because SMS and
        // reset share idle, a pending reset also blocks an SMS request.
        if (smsParams == null || idle == false) {
            return;
        }
        // Cleared before the async call and set back to true in the callbacks, which is what lets
        // the next request through.
        idle = false;
        LogUtils.info(tag, "doSomething1");
        HttpHelper.postAsync(activity,
                AppConstants.serverUrl() + "/reader-api/api/reader/doSms", smsParams, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        idle = true;
                        // With a request body present, its toString text goes to the view only if
                        // non-empty, so an empty text reaches the view as nothing; with no body,
                        // the fixed weak-signal message is sent instead.
                        if (request.body() != null) {
                            String rspString = request.body()
                                    .toString();
                            if (!TextUtils.isEmpty(rspString)) {
                                view.onSmsCodeFailed(rspString);
                            }
                            LogUtils.info(tag, "request=" + rspString);
                        }else{
                            view.onSmsCodeFailed("网络信号差");
                        }


                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String body = response.body().string();
                        idle = true;
                        // A body containing AppConstants.ERROR_MARKER is reported as a network
                        // error before any JSON parsing is tried.
                        if (body.contains(AppConstants.ERROR_MARKER)) {
                            view.onSmsCodeFailed(AppConstants.NETWORK_ERROR_MSG);
                            return;
                        }

                        Gson gson = new Gson();
                        LogUtils.info(tag, "response=" + body);
                        smsBean = gson.fromJson(body, SmsBean.class);
                        LogUtils.info(tag, "smsBean=" + smsBean.getCode());
                        LogUtils.info(tag, "data=" + smsBean.getData());
                        // The code arrives as a string in SmsBean and is parsed to int; only 200
                        // counts as sent, and any other value passes the whole raw body to
                        // onSmsCodeFailed.
                        int code = Integer.valueOf(smsBean.getCode());
                        if (code == 200) {
                            view.onSmsCodeSent(body, code);
                        } else {
                            LogUtils.info(tag, "fail");
                            view.onSmsCodeFailed(body);
                        }
                    }
                }, smsTag);
    }

    private Map<String, String> resetParams = null;

    /**
     * 发出修改密码请求
     *
     * @param map 请求参数
     */
    public void resetPassword(HashMap<String, String> map) {
        // Old entries are cleared before the new map is copied in, so keys from an earlier attempt
        // never carry into this request.
        if (resetParams.size() != 0) {
            resetParams.clear();
        }
        resetParams.putAll(map);
        LogUtils.info(tag, "map_register=" + resetParams.keySet());
        doResetPassword();
    }

    private void doResetPassword() {
        LogUtils.info(tag, "doSomeToAlterPassword");
        LogUtils.info(tag, resetParams.get("phoneNum"));
        LogUtils.info(tag, "userPwd=***");
        // Shares the idle flag with doSendSms, so a reset cannot start while an SMS request is
        // pending, and the reverse.
        if (resetParams == null || idle == false) {
            return;
        }
        idle = false;
        LogUtils.info(tag, "doSomeToAlterPassword1");
        HttpHelper.postAsync(activity,
                AppConstants.serverUrl() + "/reader-api/api/reader/doResetPwd", resetParams, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Unlike the SMS failure path, the view always gets the fixed alterFailMsg
                        // here; the request body text is only logged.
                        String rspString = String.valueOf(request.body());
                        idle = true;
                        view.onPasswordChangeFailed(alterFailMsg);
                        LogUtils.info(tag, "request=" + rspString);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        idle = true;
                        String body = response.body().string();
                        if (body.contains(AppConstants.ERROR_MARKER)) {
                            view.onPasswordChangeFailed(AppConstants.NETWORK_ERROR_MSG);
                            return;
                        }
                        LogUtils.info(getClass().getName(), "body=" + body);
                        JSONObject jsonObject_error;
                        try {
                            String error = "";
                            jsonObject_error = new JSONObject(body);
                            LogUtils.info(tag, "jsonObject=" + jsonObject_error);
                            // getString throws when error_description is absent, which lands in
                            // the catch and lets parsing continue; only a present, non-empty
                            // description ends the flow as a failure.
                            error = jsonObject_error.getString("error_description");//根据Server回调信息获得
                            if (!TextUtils.isEmpty(error)) {
                                view.onPasswordChangeFailed("网络问题:" + error);//错误回调输出
                                return;
                            }
                        } catch (JSONException e) {
                            LogUtils.info(tag, "e=" + e.toString());
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        LogUtils.info(tag, "response=" + body);
                        smsBean = gson.fromJson(body, SmsBean.class);
                        LogUtils.info(tag, "smsBean=" + smsBean.getCode());
                        LogUtils.info(tag, "data=" + smsBean.getData());
                        int code = Integer.valueOf(smsBean.getCode());
                        // On 200 the server message goes to the view and both CodeStore keys are
                        // saved as null, so a later CodeStore.load returns null for the code and
                        // its time.
                        if (code == 200) {
                            view.onPasswordChanged(smsBean.getMessage(), code);
                            //200表示修改成功，清除缓存的验证码和获取验证码时间
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(codeStore.msgCodeKey, null);
                            map.put(codeStore.timeKey, null);
                            codeStore.save(map);
                        } else {
                            view.onPasswordChangeFailed("失败:" + smsBean.getMessage());
                            LogUtils.info(tag, "fail");
                        }
                    }
                }, resetTag);
    }

    private final String tag = "AlterPasswordPresenter";

    /**
     * smsTag and resetTag are handed to HttpHelper.postAsync with their respective requests.
     */
    private final String smsTag = "sendMessage";
    private final String resetTag = "Alter";

    /**
     * 多次点击不起效
     */
    private boolean idle = true;

    /**
     * Fixed message used for every transport failure of the reset request.
     */
    private final String alterFailMsg = "修改密码失败";
    /**
     * Created in the constructor from the activity; used only to clear the stored code after a
     * successful reset.
     */
    private CodeStore codeStore = null;
}
