/*
 * Logs a user in with a phone number and password. The login button checks that both fields are
 * filled, MD5-hashes the trimmed password and sends username, hash and grant type through
 * LoginPresenter. Each presenter callback just posts a Message to LoginHandler, which moves the
 * work onto the handler's thread. On login success the handler saves the phone and hash in the
 * MySelf preferences, sets the app's phone and asks InviteCodePresenter for an invite code. Each
 * of the three invite outcomes opens MainActivity when the app's login entry is 1 and then
 * finishes this screen.
 */
package com.melvilor.reader.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melvilor.reader.R;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.LoginBean;
import com.melvilor.reader.listener.InviteCodeLoadCallback;
import com.melvilor.reader.listener.LoginCallback;
import com.melvilor.reader.presenter.InviteCodePresenter;
import com.melvilor.reader.presenter.LoginPresenter;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.util.Md5Utils;

import java.util.HashMap;

/**
 * 帐号登录
 */
public class LoginActivity extends BaseActivity implements InviteCodeLoadCallback, LoginCallback {

    @BindView(R.id.image_login_isPassword_read) ImageView image_login_isPassword_read;
    @BindView(R.id.btn_login) Button btn_login;
    @BindView(R.id.btn_register) Button btn_register;
    @BindView(R.id.et_login_password) EditText et_login_password;
    @BindView(R.id.et_login_phonenumber) EditText et_login_phone;
    @BindView(R.id.txt_forget_password) TextView txt_forget_password;

    private LoginPresenter loginPresenter;
    private LoginHandler messageHandler;
    private HashMap<String, String> loginParams;

    private final int successCode = 1;  //登录成功，继续查询邀请码
    private final int failureCode = 0;  //登录失败提示错误信息
    private final int inviteSuccessCode = 2;  //登录成功 获取邀请码成功
    private final int inviteFailureCode = -2; //登录成功 获取邀请码失败
    /**
     * Message code for a stored invite code that can still be used; the handler treats it like the
     * other two invite outcomes.
     */
    private final int localInviteCode = 3;
    /**
     * Sent as grant_type with every login request.
     */
    private final String passwordGrantType = "password";
    private boolean passwordVisible = false;     //密码是否可见
    private String passwordText = null;
    private InviteCodePresenter invitePresenter = null;
    private String encryptedPassword = null; //登录用户的密码，采用MD5加密

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        setSupportActionBar(toolbar);
        // The login screen shows no up arrow on its action bar.
        actionBar.setDisplayHomeAsUpEnabled(false);
        loginParams = new HashMap<>();
        loginPresenter = new LoginPresenter(this, this);
        invitePresenter = new InviteCodePresenter(this, this);
        // Every callback posts to messageHandler, so it must exist before a login request is sent.
        messageHandler = new LoginHandler();
    }

    @Override
    public void initListener() {
        image_login_isPassword_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordText = et_login_password.getText().toString();
                //输入的密码可见
                if (!passwordVisible) {
                    // A null transformation method shows the text in plain form, and the selected
                    // state of the icon mirrors passwordVisible so the next tap takes the other
                    // branch.
                    et_login_password.setTransformationMethod(null);
                    passwordVisible = true;
                    image_login_isPassword_read.setSelected(true);
                }
                //隐藏密码
                else {
                    image_login_isPassword_read.setSelected(false);
                    et_login_password.setTransformationMethod(new PasswordTransformationMethod());
                    passwordVisible = false;
                }
            }
        });

        //密码输入框点击事件监听器，不做处理
        et_login_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //登录按钮事件监听器
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tempPassword = et_login_password.getText().toString().trim();
                String tempPhone = et_login_phone.getText().toString().trim();
                LogUtils.info(getClass().getName(),"tempPassword.length=" + tempPassword.length());
                LogUtils.info(getClass().getName(),"tempPhone=" + tempPhone);
                // Both values were trimmed, so input made only of spaces counts as empty and no
                // request is sent.
                if (TextUtils.isEmpty(tempPassword) || TextUtils.isEmpty(tempPhone)) {
                    showToast("用户或密码不能为空");
                } else {
                    LogUtils.info(getClass().getName(),"else");
                    String dealWithPassword = et_login_password.getText().toString().trim();
                    try {
                        // encryptedPassword is a field, so when md5 throws it keeps whatever it
                        // held before; on a first attempt it stays null and the check below skips
                        // the request.
                        encryptedPassword = Md5Utils.md5(dealWithPassword);
                    } catch (Exception e) {
                        LogUtils.info(getClass().getName(),"MD5加密出错:" + e.toString());
                        e.printStackTrace();
                    }
                    // The hash is logged only as *** or null, showing whether hashing succeeded
                    // without writing it out.
                    LogUtils.info(getClass().getName(),"dealWithPassword=" + (encryptedPassword != null ? "***" : null));
                    if (encryptedPassword != null) {
                        LogUtils.info(getClass().getName(),"进来了");
                        // loginParams is reused across clicks; each put overwrites the value from
                        // the previous attempt under the same key.
                        loginParams.put("username", et_login_phone.getText().toString().trim());
                        loginParams.put("password", encryptedPassword);
                        loginParams.put("grant_type", passwordGrantType);
                        LogUtils.info(getClass().getName(),"map1=" + loginParams.get("username"));
                        LogUtils.info(getClass().getName(),"map2=***");
                        LogUtils.info(getClass().getName(),"map2=" + loginParams.get("grant_type"));
                        loginPresenter.login(loginParams);
                    }
                }
            }
        });

        //注册跳转按钮
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(RegisterActivity.class);
            }
        });


        //忘记密码跳转
        txt_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AlterPasswordActivity.class);
            }
        });
    }

    /**
     * 登录成功回调方法
     */
    @Override
    public void onLoginSuccess(LoginBean loginBean) {
        // loginBean is not forwarded; the handler reads the phone and password directly from the
        // edit texts when it processes this message.
        Message message = Message.obtain();
        message.what = successCode;
        messageHandler.sendMessage(message);
    }

    /**
     * 登录异常
     *
     * @param result 错误信息
     */
    @Override
    public void onLoginFailed(Object result) {
        Message message = Message.obtain();
        message.what = failureCode;
        // The handler calls toString on obj to build the toast, so a null result would fail there.
        message.obj = result;
        messageHandler.sendMessage(message);
    }



    /**
     * 获取邀请码成功的回调
     *
     * @param inviteJson 获取到的邀请码信息
     */
    @Override
    public void onInviteCodeLoaded(String inviteJson) {
        Message message = Message.obtain();
        message.what = inviteSuccessCode;
        message.obj = inviteJson;
        messageHandler.sendMessage(message);
    }

    /**
     * 获取邀请码失败的回调
     */
    @Override
    public void onInviteCodeFailed(String result) {
        Message message = Message.obtain();
        message.what = inviteFailureCode;
        message.obj = result;
        messageHandler.sendMessage(message);
    }


    /**
     * 本地邀请码可用的回调
     */
    @Override
    public void onStoredInviteCode(String result) {
        Message message = Message.obtain();
        message.what = localInviteCode;
        message.obj = result;
        messageHandler.sendMessage(message);
    }

    /**
     * It is created in initView and bound to that thread's looper, so the preference writes,
     * toasts and activity changes below all run on that thread.
     */
    class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String result = null;
            switch (msg.what) {
                //登录成功
                case successCode:
                    //把用户的phone和password的md5保存到sharedpreferences中
                    SharedPreferences.Editor editor = getSharedPreferences("MySelf", MODE_PRIVATE).edit();
                    editor.putString("phone", et_login_phone.getText().toString().trim());
                    // The hash is computed again from the current field text, which matches what
                    // was sent as long as the field has not been edited since the click.
                    editor.putString("password", Md5Utils.md5(et_login_password.getText().toString().trim()));
                    // commit writes the preferences synchronously before the invite-code request
                    // starts.
                    editor.commit();
                    //更新App类中的PhoneNumber
                    app.setPhone( et_login_phone.getText().toString().trim());

                    //查询邀请码，结果回调到onInviteCodeLoaded、onInviteCodeFailed或onStoredInviteCode
                    invitePresenter.loadInviteCode();
                    break;
                //登录失败
                case failureCode:
                    result = msg.obj.toString();
                    showToast(result);
                    LogUtils.info(getClass().getName(),"failureState:请求失败");
                    break;
                //获取邀请码成功，跳转首页
                case inviteSuccessCode:
                    result = msg.obj.toString();
                    // With a login entry of 1 the main screen is opened first; with any other
                    // value this screen only finishes.
                    if(App.getInstance().getLoginEntry()==1){
                        openActivity(MainActivity.class);
                    }
                    App.getInstance().finishCurrentActivity();
                    LogUtils.info(getClass().getName(),"成功获取邀请码:" + result);
                    break;
                //未获取到邀请码跳转首页
                case inviteFailureCode:
                    result = msg.obj.toString();
                    // This is the same exit as for a loaded code, so a failed invite lookup does
                    // not keep the user on the login screen.
                    if(App.getInstance().getLoginEntry()==1){
                        openActivity(MainActivity.class);
                    }
                    App.getInstance().finishCurrentActivity();
                    LogUtils.info(getClass().getName(),"获取邀请码失败=" + result);
                    break;
                //本地邀请码能用跳转首页
                case localInviteCode:
                    result = msg.obj.toString();
                    // A usable stored code also ends the login flow in the same way.
                    if(App.getInstance().getLoginEntry()==1){
                        openActivity(MainActivity.class);
                    }
                    App.getInstance().finishCurrentActivity();
                    LogUtils.info(getClass().getName(),"本地邀请码可以用="+result);
                    break;
            }
        }
    }
}
