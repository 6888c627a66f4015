/*
 * Runs phone-number registration. A four-digit code is generated on the device and sent with the
 * phone number through RegisterPresenter. Once sent, it is saved in the "Code" preferences with
 * its send time. The register button accepts the typed code only if it matches and is under ten
 * minutes old, then submits the phone, the MD5 of the password and the code. Presenter callbacks
 * only post Message objects, and MessageHandler does the follow-up in a chain: after registration
 * it stores credentials and logs in, after login it loads an invite code, and any invite outcome
 * opens MainActivity. canRequestCode, codeReceived, msgCode and phoneNumber are shared by the
 * click listeners, the callbacks and the handler.
 */
package com.melvilor.reader.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melvilor.reader.R;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.bean.LoginBean;
import com.melvilor.reader.bean.SmsBean;
import com.melvilor.reader.listener.InviteCodeLoadCallback;
import com.melvilor.reader.listener.LoginCallback;
import com.melvilor.reader.listener.RegisterCallback;
import com.melvilor.reader.presenter.InviteCodePresenter;
import com.melvilor.reader.presenter.LoginPresenter;
import com.melvilor.reader.presenter.RegisterPresenter;
import com.melvilor.reader.util.IntentHelper;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.util.Md5Utils;
import com.melvilor.reader.util.PhoneValidator;
import com.melvilor.reader.view.VertifyDialog;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Implements all three callback interfaces so that the presenters created in initView report back
 * to this activity.
 */
public class RegisterActivity extends BaseActivity implements InviteCodeLoadCallback, LoginCallback, RegisterCallback {

    @BindView(R.id.et_register_phonenumber)
    EditText et_register_phone;

    @BindView(R.id.et_register_password)
    EditText et_register_password;

    @BindView(R.id.et_register_vertify)
    EditText et_register_vertify;

    @BindView(R.id.txt_getVertify_message)
    TextView txt_getVertify;

    @BindView(R.id.image_isPassword_read)
    ImageView image_isRead;

    @BindView(R.id.checkbox_read)
    CheckBox checkBox;

    @BindView(R.id.btn_register)
    Button btn_register;

    @BindView(R.id.txt_register_needRead_content)
    TextView txt_needRead_content;
    private RegisterPresenter registerPresenter;
    private VertifyDialog vertifyDialog;
    private LoginPresenter loginPresenter;
    /**
     * Receives every message posted by the presenter callbacks. It is built in initView with the
     * no-argument Handler constructor, so it handles messages on the thread that ran initView.
     */
    private MessageHandler messageHandler;
    /**
     * Message codes for MessageHandler: positive values mark a success, negative values the
     * matching failure, and 5 a stored invite code.
     */
    private final int msgRegisterSuccess = 1;
    private final int msgRegisterFailed = -1;
    private final int msgCodeSent = 2;
    private final int msgCodeSendFailed = -2;
    private final int msgLoginSuccess = 3;
    private final int msgLoginFailed = -3;
    private final int msgInviteFetched = 4;
    private final int msgInviteFailed = -4;
    private final int msgLocalInvite = 5;
    /**
     * Error text from the last failed code request or registration, which the handler shows as a
     * toast.
     */
    private String errorMessage = null;
    /**
     * Ten minutes, 600000 ms; a stored code older than this is rejected on register.
     */
    private final long codeExpiryMillis = 10 * 60 * 1000L;
    /**
     * Starting value of refreshCode and msgCode. Generated codes are always four digits from 1000
     * to 9999, so they never equal it.
     */
    private final String noCodeMarker = "-1";
    /**
     * Code shown in the verification dialog; the agree button must match it before a new SMS code
     * is requested.
     */
    private String refreshCode = noCodeMarker;
    /**
     * Code generated for the last SMS request. It is sent to the server, persisted once sending is
     * confirmed and compared with the user's input on register.
     */
    private String msgCode = noCodeMarker;
    /**
     * Filled by loadSavedCode from the "Code" preferences on each register attempt.
     */
    private String savedCode = null;
    private String savedTime = null;
    /**
     * Phone number captured when a code is requested. Registration only proceeds if the phone
     * field still holds exactly this value.
     */
    private String phoneNumber = null;
    private final String grantType = "password";
    /**
     * Set when the server confirms a code was sent, or on register when a stored code for this
     * phone is restored. The typed code is only accepted while it is true.
     */
    private boolean codeReceived = false;
    private boolean passwordVisible = false;
    /**
     * The three parameter maps are reused across attempts; put overwrites the same keys each time.
     */
    private HashMap<String, String> sendCodeParams = new HashMap<>();
    private HashMap<String, String> registerParams  = new HashMap<>();
    private HashMap<String, String> loginParams  = new HashMap<>();
    /**
     * Sixty-second cool-down started after a code is sent. While it runs the get-code label shows
     * mm:ss instead of its idle text.
     */
    private CodeCountdownTimer codeTimer = null;
    /**
     * Cleared on tap to block repeat requests. It is set again when the input is rejected or the
     * presenter answers.
     */
    private boolean canRequestCode = true;
    private InviteCodePresenter invitePresenter = null;

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * Builds the presenters, dialog, handler and timer. initListener registers a listener on
     * vertifyDialog, so the dialog must exist before it runs.
     */
    @Override
    public void initView() {
        registerParams = new HashMap<>();
        vertifyDialog = new VertifyDialog(this);
        registerPresenter = new RegisterPresenter(this,this);
        loginPresenter = new LoginPresenter(this,this);
        messageHandler = new MessageHandler();
        // 60000 ms in total, with a tick every 1000 ms.
        codeTimer = new CodeCountdownTimer(60 * 1000, 1000);
        invitePresenter = new InviteCodePresenter(this,this);
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.finishCurrentActivity();
            }
        });
//        密码是否可见
        image_isRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation shows the password as plain text, and
                // PasswordTransformationMethod masks it again. The selected state lets the icon
                // reflect the current mode.
                if(!passwordVisible) {
                    et_register_password.setTransformationMethod(null);
                    passwordVisible = true;
                    image_isRead.setSelected(true);
                }else{
                    et_register_password.setTransformationMethod(new PasswordTransformationMethod());
                    passwordVisible = false;
                    image_isRead.setSelected(false);
                }
            }
        });
//        点击注册
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Checks run in order, and the first failure shows its toast and stops: empty
               // phone, phone changed since the code request, empty code, no stored send time,
               // expired code, empty password, wrong code, unchecked agreement.
               String register_phoneNumber = et_register_phone.getText().toString();
               if(TextUtils.isEmpty(register_phoneNumber)){
                   showToast("手机号码不能为空");
               }else if(!register_phoneNumber.equals(phoneNumber)){
                   showToast("输入手机号码不对");
               }else if(TextUtils.isEmpty(et_register_vertify.getText().toString())){
                   showToast("验证码不能为空");
               }else{
                   loadSavedCode();
                   LogUtils.info(getClass().getName(), "current_time="+savedTime);
                   // savedTime is read whatever phone it was stored for, so a send time recorded
                   // for any number passes this check.
                   if(savedTime == null){
                       showToast("请先获取验证码");
                   }else{
                       long current_time = System.currentTimeMillis();
                       // If the stored time cannot be parsed it stays -1, so the difference below
                       // is roughly the current epoch time and the code counts as expired.
                       long storage_time = -1L;
                       try {
                           storage_time = Long.valueOf(savedTime);
                           LogUtils.info(getClass().getName(), "storage_time="+storage_time);
                       }catch(Exception e){
                           e.printStackTrace();
                       }
                       // Example: a code stored at 1000000 ms and a register at 1601000 ms give
                       // 601000 > 600000, so the code has expired; a register at 1599000 ms is
                       // still in time.
                       if(current_time-storage_time > codeExpiryMillis){
                           showToast("验证码过期");
                           savedCode = null;
                       }else{
                           if(TextUtils.isEmpty(et_register_password.getText().toString())){
                               showToast("密码不能为空");
                           }else{
                               // Restores the stored code when no send was confirmed in this
                               // activity instance, for example after the activity was recreated.
                               // loadSavedCode only yields a code if it was stored for this phone.
                               if(savedCode != null){
                                   if(codeReceived == false) {
                                       msgCode = savedCode;
                                       codeReceived = true;
                                   }
                               }
                               LogUtils.info(getClass().getName(),"isReceived="+codeReceived);
                               LogUtils.info(getClass().getName(),"input="+et_register_vertify.getText().toString());
                               LogUtils.info(getClass().getName(),"code="+msgCode);
                               LogUtils.info(getClass().getName(),"是否相同="+et_register_vertify.getText().toString().equals(msgCode));
                               // Both conditions must hold. Before a send is confirmed or a code
                               // restored, msgCode may be a locally generated value the server
                               // never acknowledged.
                               if(et_register_vertify.getText().toString().equals(msgCode) && codeReceived == true) {
                                   if(!checkBox.isChecked()) {
                                       showToast("请阅读并同意协议");
                                   }else{
                                       // The password is sent as an MD5 hash; the handler stores a
                                       // hash of the password again and uses it for login after
                                       // success.
                                       registerParams.put("phoneNum", phoneNumber);
                                       String dealWithPassword = Md5Utils.md5(et_register_password.getText().toString());
                                       registerParams.put("userPwd", dealWithPassword);
                                       registerParams.put("msgCode", msgCode);
                                       LogUtils.info(getClass().getName(),"phoneNum="+et_register_phone.getText().toString());
                                       registerPresenter.submitRegister(registerParams);
                                       LogUtils.info(getClass().getName(),"点击注册");
//                                       注册接口
                                   }
                               }else{
                                   showToast("验证码不正确");
                               }
                           }
                       }
                   }
               }
            }
        });
//        获取验证码
        txt_getVertify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the label shows the idle text that onFinish restores, meaning no
                // countdown is running, and when no request is pending.
                if( txt_getVertify.getText().equals("获取验证码") && canRequestCode == true) {
                    canRequestCode = false;
                    LogUtils.info(getClass().getName(),"进来了，点击一次");
//                 获取手机号码
                    phoneNumber = et_register_phone.getText().toString();
//                    预判断手机号码是否正确
                    if(!TextUtils.isEmpty(phoneNumber)) {
                        // On a valid number a fresh msgCode is generated and sent. canRequestCode
                        // stays false until onSmsCodeSent or onSmsCodeFailed runs.
                        if(PhoneValidator.isValid(phoneNumber)){
                            generateMsgCode();
                            sendCodeParams.put("phoneNum", phoneNumber);
                            sendCodeParams.put("msgCode", msgCode);
                            registerPresenter.requestSmsCode(sendCodeParams);
                        }else{
                            canRequestCode = true;
                            showToast("手机号码不对");
                        }
                    }else {
                        canRequestCode = true;
                        showToast("请输入手机号码");
                    }
                }
            }
        });
//        进入获取验证码后
        vertifyDialog.setOnDialogActionListener(new VertifyDialog.OnDialogActionListener() {
            @Override
            public void onAction(View view) {
                switch (view.getId()){
                    case R.id.txt_dialog_cancel:
                        vertifyDialog.dismiss();
                        break;
                    case R.id.txt_dialog_agree:
                        phoneNumber = et_register_phone.getText().toString();
                        if(sendCodeParams.size() == 0) {
                            sendCodeParams.clear();
                        }
//                      判断输入是否正确
                        if(vertifyDialog.getInput().trim().equals(refreshCode)){
                            LogUtils.info(getClass().getName(),"完全匹配");
//                          生成msgcode
                            generateMsgCode();
                            LogUtils.info(getClass().getName(), "phone="+phoneNumber+", msgCode="+refreshCode);
                            sendCodeParams.put("phoneNum",phoneNumber);
                            sendCodeParams.put("msgCode",msgCode);
                            vertifyDialog.dismiss();
                            registerPresenter.requestSmsCode(sendCodeParams);
                        }else{
                            showToast("输入错误");
                        }
                      break;
                    case R.id.image_dialog_refresh:
                        generateRefreshCode();
                        vertifyDialog.setCode(refreshCode);
                        break;
                    case R.id.txt_dialog_refresh:
                        generateRefreshCode();
                        vertifyDialog.setCode(refreshCode);
                        break;
                }
            }
        });

        txt_needRead_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page by activity class name, passing the URL as the "URL"
                // string extra.
                IntentHelper.startActivityWithStringExtra(RegisterActivity.this,"com.melvilor.reader.activity.WebViewWithShareWxActivity", "URL", AppConstants.USER_AGREEMENT_URL);
            }
        });
    }

    /**
     * nextInt(9000) yields 0 to 8999, so the code is 1000 to 9999 and always four digits; e.g. 523
     * becomes 1523.
     */
    private void generateMsgCode() {
        msgCode = String.valueOf(new SecureRandom().nextInt(9000)+1000);
    }

    /**
     * Same 1000 to 9999 range using Math.random: 0.5 gives 4500, plus 1000 is 5500.
     */
    private void generateRefreshCode() {
        refreshCode = String.valueOf((int)(Math.random()*9000)+1000);
    }

    /**
     * Only status 200 is acted on: it re-enables requests, marks the code as received and lets the
     * handler persist it and start the countdown. Other codes post nothing.
     */
    @Override
    public void onSmsCodeSent(int code) {
        LogUtils.info(getClass().getName(),"stateOfsendmessage="+code);
        if (code == 200){
            canRequestCode = true;
            codeReceived = true;
            // Message.obtain takes a message from the shared pool. Preference writes and the timer
            // start are left to messageHandler.
            Message message = Message.obtain();
            message.what = msgCodeSent;
            messageHandler.sendMessage(message);
//            表示验证码接口连接成功
            LogUtils.info(getClass().getName(),"成功将验证码发到后台");
        }
    }

    /**
     * Re-enables requests and posts a message so the handler shows errorMessage as a toast.
     */
    @Override
    public void onSmsCodeFailed(String error, int code) {
        LogUtils.info(getClass().getName(),"失败将验证码发到后台");
        canRequestCode = true;
//        表示验证码接口连接不成功
        errorMessage = error;
        Message message = Message.obtain();
        message.what = msgCodeSendFailed;
        messageHandler.sendMessage(message);
    }

    /**
     * Posts msgRegisterSuccess; the handler then stores credentials and logs in.
     */
    @Override
    public void onRegisterSuccess(String body, SmsBean smsBean) {
        LogUtils.info(getClass().getName(),"成功注册");
        LogUtils.info(getClass().getName(),"lastPhone="+registerParams.get("phoneNum"));
        LogUtils.info(getClass().getName(),"ett="+et_register_phone.getText().toString());
//        注册成功 登录
        Message message = Message.obtain();
        message.what = msgRegisterSuccess;
        messageHandler.sendMessage(message);
    }


    /**
     * Posts msgRegisterFailed so the handler shows errorMessage as a toast.
     */
    @Override
    public void onRegisterFailed(String errorMsg,  SmsBean smsBean) {
        LogUtils.info(getClass().getName(),"注册失败");
        Message message = Message.obtain();
        message.what = msgRegisterFailed;
        messageHandler.sendMessage(message);
        errorMessage = errorMsg;
//        表示注册接口连接失败
    }


    /**
     * Login success chains to the invite-code load in the handler, while failure sends the user to
     * LoginActivity.
     */
    @Override
    public void onLoginSuccess(LoginBean loginBean) {
        Message message = Message.obtain();
        message.what = msgLoginSuccess;
        messageHandler.sendMessage(message);
    }


    @Override
    public void onLoginFailed(Object o) {
        Message message = Message.obtain();
        message.what = msgLoginFailed;
        messageHandler.sendMessage(message);
    }



    /**
     * All three invite outcomes end the same way in the handler, so registration completes even
     * when no invite code can be fetched.
     */
    @Override
    public void onInviteCodeLoaded(String data) {
        Message message = Message.obtain();
        message.what = msgInviteFetched;
        messageHandler.sendMessage(message);
    }


    @Override
    public void onInviteCodeFailed(String data) {
        Message message = Message.obtain();
        message.what = msgInviteFailed;
        messageHandler.sendMessage(message);
    }


    @Override
    public void onStoredInviteCode(String inviteCode) {
        Message message = Message.obtain();
        message.what = msgLocalInvite;
        messageHandler.sendMessage(message);
    }


    /**
     * Drives the get-code label through the cool-down. The label text also serves as the state
     * that the get-code click checks.
     */
    class CodeCountdownTimer extends CountDownTimer{
        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            txt_getVertify.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into minutes and seconds; e.g. 45300 ms gives 0 minutes
            // and 45 seconds, shown as "00:45", and 60000 ms gives "01:00".
            long minutes = millisUntilFinished/1000/60;
            long seconds = (millisUntilFinished - minutes*60*1000)/1000;
            String min;
            // Values up to 9 get a leading zero so that both parts are two digits.
            if(minutes <= 9) {
                min = "0" + String.valueOf(minutes);
            }else{
                min = String.valueOf(minutes);
            }
            String sec;
             if(seconds <= 9) {
                 sec = "0" + String.valueOf(seconds);
             }else{
                 sec = String.valueOf(seconds);
             }
            txt_getVertify.setText(min + ":" + sec);
        }
    }

    /**
     * Runs the follow-up to each presenter callback on the handler's thread, where views, toasts
     * and activity changes are made.
     */
    class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case msgRegisterSuccess:
//                    保存密码的md5及手机并登陆
                    SharedPreferences myPreferences = getSharedPreferences("MySelf",MODE_PRIVATE);
                    SharedPreferences.Editor editor = myPreferences.edit();
                    editor.putString("phone",phoneNumber);
                    editor.putString("password",Md5Utils.md5(et_register_password.getText().toString().trim()));
                    editor.commit();
                    String dealWithPassword = Md5Utils.md5(et_register_password.getText().toString().trim());
                    // Login uses the current trimmed text of the phone field, with the fixed
                    // "password" grant type.
                    String phone_login = et_register_phone.getText().toString().trim();
                    LogUtils.info(getClass().getName(),"phone_login="+phone_login);
//                    登录
                    if(!TextUtils.isEmpty(dealWithPassword)){
                        // Cleared first so that the map holds just these three keys.
                        if(loginParams.size() != 0) {
                            loginParams.clear();
                        }
                        loginParams.put("username",phone_login);
                        loginParams.put("password",dealWithPassword);
                        loginParams.put("grant_type",grantType);
                    }
                    loginPresenter.login(loginParams);
                    break;
                // Each invite outcome opens MainActivity, marks the app as logged in and closes
                // this screen.
                case msgInviteFetched:
                    openActivity(MainActivity.class);
                    app.setLoggedIn(true);
                    app.finishCurrentActivity();
//                    邀请码正常获取可用
                    LogUtils.info(getClass().getName(),"获取邀请码成功");
                    break;
                case msgLocalInvite:
                    openActivity(MainActivity.class);
                    app.setLoggedIn(true);
                    app.finishCurrentActivity();
//                    本地上一次
                    LogUtils.info(getClass().getName(),"本地邀请码可用");
                    break;
                case msgInviteFailed:
                    openActivity(MainActivity.class);
                    app.setLoggedIn(true);
                    app.finishCurrentActivity();
                    LogUtils.info(getClass().getName(),"获取邀请码失败");
//                    邀请码获取失败
                    break;
                case msgRegisterFailed:
                    showToast(errorMessage);
//                    注册失败
                    break;
                case msgCodeSent:
//                    验证码发送成功
                    SharedPreferences  sharedPreferences = getSharedPreferences("Code",MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("msgCode",msgCode);
                    editor1.putString("phone",phoneNumber);
                    editor1.putString("time",String.valueOf(System.currentTimeMillis()));
                    editor1.commit();
                    codeTimer.start();
//                    计时
                    break;
                case msgCodeSendFailed:
//                    验证码发送失败
                      showToast(errorMessage);
                    break;
                case msgLoginSuccess:
//                    表明登陆成功
                    invitePresenter.loadInviteCode();
                    LogUtils.info(getClass().getName(),"成功登录");
                    break;
                // Falls back to the login screen with the logged-in flag cleared.
                case msgLoginFailed:
                    showToast("登录失败");
                    openActivity(LoginActivity.class);
                    app.setLoggedIn(false);
                    app.finishCurrentActivity();
                    LogUtils.info(getClass().getName(),"登录失败");
                    break;

            }
        }

    }

    /**
     * Both fields are reset first so values from an earlier attempt never carry over into this
     * one.
     */
    private void loadSavedCode() {
        savedTime = null;
        savedCode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("Code",MODE_PRIVATE);
        // The stored code is used only when it was sent to the current phoneNumber. The register
        // click guarantees phoneNumber is non-null before calling this.
        savedCode = phoneNumber.equals(sharedPreferences.getString("phone",null)) ? sharedPreferences.getString("msgCode",null) : null;
        savedTime = sharedPreferences.getString("time",null);
        LogUtils.info(getClass().getName(), "current_time_local="+savedTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so that onTick and onFinish no longer update the label after the
        // activity is destroyed.
        codeTimer.cancel();
    }
}
