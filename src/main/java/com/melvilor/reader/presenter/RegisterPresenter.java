/*
 * Sends the two registration requests, asking for an SMS code and submitting the form, and reports
 * each result to a RegisterCallback. Each public entry point stores the caller's map and calls a
 * private sender that posts it to the server. Both senders share one idle flag, so while either
 * request is pending, any new SMS or register call is silently dropped. A successful registration
 * also updates the app-wide gold count and clears the locally stored verification code.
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
import com.melvilor.reader.bean.SmsBean;
import com.melvilor.reader.listener.RegisterCallback;
import com.melvilor.reader.store.CodeStore;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 作为presenter负责加载数据
* 加载完成后回调给View->自行处理UI
*
* */
public class RegisterPresenter {
    private final String tag="RegisterPresenter";
    private RegisterCallback view=null;
    private Map<String, String> smsParams = null;
    private Map<String, String> registerParams = null;
    private Activity activity;
    private final String sendTag="sendMessage";
    private final String registerTag="register";
    /**
     * Shared by sendSms and register: set to false before posting and back to true first thing in
     * every callback.
     */
    private boolean idle=true;
    /**
     * Both responses are parsed into this type, and the latest one stays here.
     */
    private SmsBean smsBean;
    private String phoneNumber;
    private CodeStore localStore=null;

    public RegisterPresenter(Activity activity,RegisterCallback view) {
        this.view = view;
        this.activity=activity;
        localStore=new CodeStore(this.activity);
    }

    /**
     * 发送短信验证码
     */
    private void sendSms(){
        LogUtils.info(tag,"doSomething");
        // No request is sent until requestSmsCode has supplied a map.
        if(smsParams==null){
            return;
        }
        if(!idle){
            return;
        }
        idle=false;
        LogUtils.info(tag,"doSomething1");
        LogUtils.info(tag,"map1="+smsParams.get("phoneNum"));
        HttpHelper.postAsync(activity, AppConstants.serverUrl() + "/reader-api/api/reader/doSms", smsParams, new Callback() {

            @Override
            public void onResponse(Response response) throws IOException {
                idle=true;
                Gson gson = new Gson();
                String body=response.body().string();
                if(body.contains(AppConstants.ERROR_MARKER)){
                    // A body containing the error marker is reported with code 502 and is never
                    // parsed.
                    view.onSmsCodeFailed(AppConstants.SERVER_ERROR_MESSAGE,502
                    );
                }else {
                LogUtils.info(tag, "response=" + body);
                // Gson returns null for an empty body, which leads to the 502 branch below.
                smsBean = gson.fromJson(body, SmsBean.class);
                if (smsBean != null) {
                    LogUtils.info(tag, "smsBean=" + smsBean.getCode());
                    LogUtils.info(tag, "data=" + smsBean.getData());
                    // The code field is parsed as an integer. 200 means the code was sent; any
                    // other value is passed on with the server's message.
                    int code = Integer.valueOf(smsBean.getCode());
                    if (code == 200) {
                        view.onSmsCodeSent(code);
                    } else {
                        LogUtils.info(tag, "fail");
                        view.onSmsCodeFailed(smsBean.getMessage().toString(), code);
                    }
                } else {
                    view.onSmsCodeFailed(AppConstants.SERVER_ERROR_MESSAGE, 502);
                }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                idle=true;
            if(request.body()!=null) {
                String res=request.body().toString();
                if(!TextUtils.isEmpty(res)){
                    // The code passed here is the request object's hashCode, not an HTTP status.
                    view.onSmsCodeFailed(res,request.hashCode());
                }
                LogUtils.info(tag, "request111=" + e.toString());
            }else{
                // 400 is reported when the failed request has no body() value.
                view.onSmsCodeFailed("网络信号差", 400);
            }
            }
        },sendTag);
    }

    /**
     * 请求短信验证码
     * @param map 请求参数
     */
    public void requestSmsCode(HashMap<String, String> map){
        smsParams=map;
        sendSms();
    }

    /**
     * 注册操作
     */
    private void register(){
        LogUtils.info(tag,"doSomeToRegister");
        LogUtils.info(tag,"map="+smsParams);
        // The SMS map is logged above, but registerParams is what gets sent; nothing happens until
        // submitRegister supplies it.
        if(registerParams==null){
            return;
        }
        if(!idle){
            return;
        }
        idle=false;
        LogUtils.info(tag,"doSomeToRegister1");
        HttpHelper.postAsync(activity, AppConstants.serverUrl() + "/reader-api/api/reader/doRegister", registerParams, new Callback() {

            @Override
            public void onResponse(Response response) throws IOException {
                idle=true;
                Gson gson = new Gson();
                String body=response.body().string();
                if(body.contains(AppConstants.ERROR_MARKER)){
                    // Error-marker bodies fail with a null bean, so the view gets no server
                    // message object.
                    view.onRegisterFailed(AppConstants.SERVER_ERROR_MESSAGE, null);
                }else{
                    LogUtils.info(tag,"response="+body);
                    smsBean= gson.fromJson(body, SmsBean.class);
                    LogUtils.info(tag,"smsBean="+smsBean.getCode());
                    LogUtils.info(tag,"message="+smsBean.getMessage());
                    LogUtils.info(tag,"data="+smsBean.getData());
                    int code= Integer.valueOf(smsBean.getCode());
                    if(code==200){
                        LogUtils.info(tag,"200");
                        String gold = null;
                        try {
                            // Gold is read only when the message is non-empty. The data must parse
                            // as a JSON object with an integer gold field; otherwise the
                            // JSONException leaves gold null and the stored count unchanged.
                            if(!TextUtils.isEmpty(smsBean.getMessage())){
                                JSONObject jsonObject=new JSONObject(smsBean.getData().toString());
                                int goldNum=jsonObject.getInt("gold");
                                gold=String.valueOf(goldNum);
                                LogUtils.info(tag,"gold="+gold);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //保存剩余金币行
                        if(!TextUtils.isEmpty(gold)){
                            // gold came from getInt, so parseInt reads it back without error.
                            App.getInstance().setGold(Integer.parseInt(gold));
                        }
                        // The view is told of success before the stored code is cleared.
                        view.onRegisterSuccess(body,smsBean);
                        //清空本地存储的验证码
                        HashMap<String,String> localMap=new HashMap<>();
                        localMap.put("msgCode", null);
                        localMap.put("time",null);
                        localStore.save(localMap);

                    }else {
                        view.onRegisterFailed(smsBean.getMessage().toString(),smsBean);
                    }
                }


            }

            @Override
            public void onFailure(Request request, IOException e) {
                idle=true;
                // Every network failure reports the same weak-signal message with no bean.
                view.onRegisterFailed("网络信号差", null);
                LogUtils.info(tag,"request="+e.toString());
            }
        },registerTag);
    }

    /**
     * 提交注册请求
     * @param map 注册参数
     */
    public void submitRegister(HashMap<String, String> map){
        registerParams =map;
        // Only the key names are logged, not the values.
        LogUtils.info(tag,"map_register="+(registerParams==null?null:registerParams.keySet()));
        register();
    }

}
