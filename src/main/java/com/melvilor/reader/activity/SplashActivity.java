/*
 * Starting screen that waits for two answers before opening MainActivity and finishing itself: the
 * app configuration request and the saved-login check. Each success or failure callback of either
 * request calls openMain, which counts answers on the UI thread.
 */
package com.melvilor.reader.activity;

import android.os.Bundle;

import com.melvilor.reader.R;
import com.melvilor.reader.app.App;
import com.melvilor.reader.listener.AppConfigCallback;
import com.melvilor.reader.listener.LoginCheckCallback;
import com.melvilor.reader.presenter.AppConfigPresenter;
import com.melvilor.reader.presenter.SplashPresenter;
import com.melvilor.reader.util.LogUtils;

/**
 * 启动页：获取App配置，检查登录状态后进入首页
 */
public class SplashActivity extends BaseActivity implements AppConfigCallback, LoginCheckCallback {

    private final String tag = "SplashActivity";

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        //构造时即开始获取App配置
        new AppConfigPresenter(this, this);
        new SplashPresenter(this, this).checkLogin();
    }

    @Override
    public void initListener() {

    }

    //App配置和登录检查都有结果后才进入首页（首页按配置的开关显示频道和邀请）
    private int answers = 0;

    private void openMain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count is only touched inside runOnUiThread, so answers are counted one at a
                // time. The first answer returns early and the second opens the main screen. This
                // relies on each request calling back exactly once through the methods that call
                // openMain.
                if (++answers < 2) {
                    return;
                }
                openActivity(MainActivity.class);
                finish();
            }
        });
    }

    //获取App配置失败
    @Override
    public void onConfigFailed(String data) {
        LogUtils.info(tag, "config failure=" + data);
        openMain();
    }

    //获取App配置成功
    @Override
    public void onConfigLoaded(String data) {
        LogUtils.info(tag, "config=" + data);
        openMain();
    }

    //登录过期后重新登录成功
    @Override
    public void onReloginSuccess(String data) {
        // Marks the user logged in before counting, so the main screen sees the new state.
        App.getInstance().setLoggedIn(true);
        openMain();
    }

    //重新登录失败
    @Override
    public void onReloginFailed(String data) {
        LogUtils.info(tag, "login failure=" + data);
        openMain();
    }

    /**
     * Unlike the other callbacks, this one only logs and is not counted as an answer.
     */
    @Override
    public void onPageScroll(String data) {
        LogUtils.info(tag, "onPageScroll=" + data);
    }

    //没有保存的帐号
    @Override
    public void onNoSavedAccount(boolean data) {
        openMain();
    }

    //登录未过期
    @Override
    public void onTokenValid() {
        openMain();
    }

    @Override
    public void onPageError(String data) {
        LogUtils.info(tag, "login error=" + data);
        openMain();
    }
}
