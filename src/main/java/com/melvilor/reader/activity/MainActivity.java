/*
 * Hosts the main screen: three tab layouts switch the news, invite and mine fragments inside one
 * container, with a login reminder banner, a sign-in dialog and a toolbar showing the today code.
 * Presenter callbacks never touch views themselves; each packs its text into a Message with a code
 * and sends it to MessageHandler, whose switch updates the views, dialog and toasts. The listeners
 * use the dialog and presenters created in initView, so initView must run first. shareText is
 * filled through the handler and later read by the dialog's share button. onStart refreshes the
 * login-dependent state each time the screen becomes visible.
 */
package com.melvilor.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.melvilor.reader.R;
import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.bean.OwnInfoBean;
import com.melvilor.reader.listener.InviteCodeLoadCallback;
import com.melvilor.reader.listener.ShareResultCallback;
import com.melvilor.reader.listener.SignInCallback;
import com.melvilor.reader.presenter.InviteCodePresenter;
import com.melvilor.reader.presenter.SharePresenter;
import com.melvilor.reader.presenter.SignInPresenter;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.fragment.BaiduNewsFragment;
import com.melvilor.reader.fragment.NewsFragment;
import com.melvilor.reader.module.invite.view.InviteFragment;
import com.melvilor.reader.module.mine.presenter.MineInfoPresenter;
import com.melvilor.reader.module.mine.view.IncomeDetailActivity;
import com.melvilor.reader.module.mine.view.MineFragment;
import com.melvilor.reader.module.mine.view.OwnInfoView;
import com.melvilor.reader.view.CustomToast;
import com.melvilor.reader.view.SignInDialog;

import java.util.HashMap;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements InviteCodeLoadCallback, ShareResultCallback, SignInCallback, OwnInfoView {

    /**
     * Filled by MainActivity_ViewBinding, which assigns these fields directly, so they are
     * package-private rather than private.
     */
    @BindView(R.id.fragment_content)
     FrameLayout frameLayout;
    @BindView(R.id.layout_news)
     LinearLayout layout_news;
    @BindView(R.id.layout_invite)
     LinearLayout layout_invite;
    @BindView(R.id.layout_mine)
     LinearLayout layout_mine;
    @BindView(R.id.image_news)
     ImageView image_news;
    @BindView(R.id.layout_remind_user_content)
     LinearLayout layout_remind;
    @BindView(R.id.image_remind_close)
     ImageView image_remind_close;
    @BindView(R.id.image_remind_go_to_login)
     ImageView image_go_to_login;
    @BindView(R.id.layout_toolBar)
     RelativeLayout layout_toolBar;
    @BindView(R.id.txt_news_content)
     TextView txt_news_content;
    @BindView(R.id.txt_today_code)
     TextView txt_today_code;
    @BindView(R.id.image_user_details_income)
     ImageView image_user_income;

    /**
     * Kept so that switching tabs can cancel a spin started by re-tapping the news tab.
     */
    private RotateAnimation newsRotateAnimation;
    /**
     * Tab fragments are created lazily on first show and afterwards only hidden or shown, so each
     * keeps its state across tab switches.
     */
    private NewsFragment newsFragment = null;
    private InviteFragment inviteFragment = null;
    private MineFragment mineFragment = null;
    private SignInDialog signInDialog;
    private SignInPresenter signInPresenter = null;
    private MessageHandler handler = null;
    private InviteCodePresenter invitePresenter = null;
    private SharePresenter sharePresenter = null;
    private HashMap<String, String> extras = null;
    private String shareText = null;
    /**
     * Message codes dispatched by MessageHandler. They share one switch, so each value must stay
     * distinct, and as final fields set from constants they can serve as case labels.
     */
    private final int signInSuccessCode = 1;
    private final int signInFailureCode = -1;
    private final int inviteSuccessCode = 6;
    private final int inviteFailureCode = -6;
    private final int shareCode = 7;
    private final int errorCode = -8;
    private final int noticeCode = 8;
    private final int dialogErrorCode = -9;
    private final int bannerCode = 9;
    private final int todayCodeUpdateCode = 10;
    private final int assetsFailureCode = -10;
    private BaiduNewsFragment baiduNewsFragment;
    /**
     * Time of the last back press that showed the exit hint; the initial 0 makes the first press
     * always show it.
     */
    private long lastBackPressTime = 0;
    private boolean showSignInPrompt = true;
    //信鸽推送
    private boolean pushRegistered = false;
    private Drawable background = null;
    /**
     * Created on demand by showNewsFragment or onStart, whichever runs first; results come back
     * through showOwnInfo and showError.
     */
    private MineInfoPresenter userInfoPresenter = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }


    @SuppressLint("NewApi")
    @Override
    public void initView() {
        // The invite tab is removed from the layout when the app reports the feature disabled.
        if (!App.getInstance().isInviteEnabled()) {
            layout_invite.setVisibility(View.GONE);
        }
        layout_news.setSelected(true);
        txt_news_content.setText("");
        // Runs before the presenters and handler below exist, which is why showOwnInfo and
        // showError check handler for null.
        showNewsFragment();
        signInDialog = new SignInDialog(this);
        signInPresenter = new SignInPresenter(this, this);
        invitePresenter = new InviteCodePresenter(this, this);
        sharePresenter = new SharePresenter(this);
        handler = new MessageHandler();
        extras = new HashMap<>();
        // The banner offering login is shown only to logged-out users; onStart checks this again
        // on each return.
        if (!App.getInstance().isLogin()) {
            layout_remind.setVisibility(View.VISIBLE);
        } else {
            layout_remind.setVisibility(View.GONE);
        }
        // Logs only whether a token exists and masks its value.
        LogUtils.info("Token", "token:" + (App.getAccessToken() != null ? "***" : null));
    }

    @Override
    public void initListener() {
        // Tapping the already selected news tab spins its icon and reloads the current news page;
        // otherwise the tab is selected and the others cleared. Either way it ends in
        // showNewsFragment, which also reloads own info for a logged-in user.
        layout_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout_news.isSelected()) {
                    startNewsRotation();
                    newsFragment.reloadCurrentFragment();
                } else {
                    LogUtils.info(getClass().getName(), "init");
                    layout_news.setSelected(true);
                    txt_news_content.setText("");
                    layout_invite.setSelected(false);
                    layout_mine.setSelected(false);
                    showNewsFragment();
                }
                LogUtils.info(getClass().getName(), "init");
                showNewsFragment();
            }
        });
        // Leaving the news tab stops any icon spin still running.
        layout_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_news.setSelected(false);
                txt_news_content.setText("");
                layout_invite.setSelected(true);
                layout_mine.setSelected(false);
                if (newsRotateAnimation != null) {
                    newsRotateAnimation.cancel();
                }
                showInviteFragment();
            }
        });
        layout_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_news.setSelected(false);
                txt_news_content.setText("");
                layout_invite.setSelected(false);
                layout_mine.setSelected(true);
                if (newsRotateAnimation != null) {
                    newsRotateAnimation.cancel();
                }
                showMineFragment();
            }
        });

        // Both dialog buttons call setCanSignIn(true) before closing, so the presenter allows
        // sign-in again.
        signInDialog.setListener(new SignInDialog.SignInDialogListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.image_sigIn_cancel:
                        signInPresenter.setCanSignIn(true);
                        signInDialog.dismiss();
                        break;
                    case R.id.btn_share_app:
                        signInPresenter.setCanSignIn(true);
                        // shareText arrives through the shareCode message from onStoredInviteCode;
                        // until then the button shows a toast instead of sharing.
                        if (shareText != null) {
                            String shareUrl = "" + shareText;
                            App.getInstance().setShareContent(shareUrl);
                            // Shares the link to the WEIXIN_CIRCLE target; the outcome returns
                            // through onShareSuccess or onShareFailed.
                            sharePresenter.shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE,
                                    MainActivity.this, shareUrl, AppConstants.SHARE_TITLE, AppConstants.SHARE_DESCRIPTION);
                            signInDialog.dismiss();
                        } else {
                            showToast("");
                        }
                        break;
                }
            }
        });
        image_remind_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_remind.setVisibility(View.GONE);
            }
        });
        //登录
        image_go_to_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(LoginActivity.class);
            }
        });
        //查看收益详情
        image_user_income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Income details open only for a logged-in user; otherwise a toast is shown.
                if (App.getInstance().isLogin()) {
                    openActivity(IncomeDetailActivity.class);
                } else {
                    showToast("");
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Builds a fresh rotation each time: one full turn about the icon's centre over 2000 ms,
     * easing in and out. fillAfter keeps the final angle, which equals the starting one.
     */
    private void startNewsRotation() {
        newsRotateAnimation = new RotateAnimation(
                0.0f, +360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        newsRotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        newsRotateAnimation.setDuration(2000);
        newsRotateAnimation.setFillAfter(true);
        image_news.startAnimation(newsRotateAnimation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share SDK must receive results of activities it launched, so every result is
        // forwarded to it.
        super.onActivityResult(requestCode, resultCode, data);
        //友盟分享添加这个声明
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity once it is destroyed.
        UMShareAPI.get(MainActivity.this).release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The "position" extra picks the tab: 0 and 1 both open invite, 2 opens news, and a
        // missing extra (-1) or any other value leaves the screen unchanged.
        switch (intent.getIntExtra("position", -1)) {
            //转到邀请绑定
            case 0: {
                layout_news.setSelected(false);
                layout_invite.setSelected(true);
                txt_news_content.setText("");
                layout_mine.setSelected(false);
                showInviteFragment();
                break;
            }
            case 1: {
                layout_news.setSelected(false);
                txt_news_content.setText("");
                layout_invite.setSelected(true);
                layout_mine.setSelected(false);
                showInviteFragment();
                break;
            }
            case 2: {
                layout_news.setSelected(true);
                txt_news_content.setText("");
                layout_invite.setSelected(false);
                layout_mine.setSelected(false);
                showNewsFragment();
                break;
            }

        }
    }

    /**
     * Besides switching to news, refreshes own info for a logged-in user so the today code in the
     * toolbar stays current.
     */
    private void showNewsFragment() {
        // 开启一个Fragment事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (userInfoPresenter == null) {
            userInfoPresenter = new MineInfoPresenter(this, this);
        }
        if (App.getInstance().isLogin()) {
            userInfoPresenter.loadOwnInfo();
            LogUtils.info(getClass().getName(), "isLogin");
        }
        // Added to the container only once; later calls reuse the same instance.
        if (newsFragment == null) {
            newsFragment = new NewsFragment();
            transaction.add(R.id.fragment_content, newsFragment);
        }
        // 隐藏所有Fragment
        hideAllFragments(transaction);
        // The toolbar belongs to the news tab only; the other two tabs hide it.
        layout_toolBar.setVisibility(View.VISIBLE);
        transaction.show(newsFragment);
        // The optional add, the hides and the show commit together, so exactly one created
        // fragment is visible afterwards.
        transaction.commit();
    }

    /**
     * Same lazy add, hide-all and show steps as the news tab, but with the toolbar hidden.
     */
    private void showInviteFragment() {
        // 开启一个Fragment事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (inviteFragment == null) {
            inviteFragment = new InviteFragment();
            transaction.add(R.id.fragment_content, inviteFragment);
        }
        // 隐藏所有Fragment
        hideAllFragments(transaction);
        layout_toolBar.setVisibility(View.GONE);
        transaction.show(inviteFragment);
        transaction.commit();
    }

    private void showMineFragment() {
        // 开启一个Fragment事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (mineFragment == null) {
            mineFragment = new MineFragment();
            transaction.add(R.id.fragment_content, mineFragment);
        }

        // 隐藏所有Fragment
        hideAllFragments(transaction);
        layout_toolBar.setVisibility(View.GONE);
        transaction.show(mineFragment);
        transaction.commit();
    }

    //隐藏所有碎片
    private void hideAllFragments(FragmentTransaction transaction) {
        // Null checks skip fragments that have not been created yet.
        if (newsFragment != null)
            transaction.hide(newsFragment);
        if (inviteFragment != null)
            transaction.hide(inviteFragment);
        if (mineFragment != null)
            transaction.hide(mineFragment);
    }

    /**
     * Each callback below only packs its code and text into a Message; MessageHandler then does
     * the view work on its own looper thread.
     */
    @Override
    public void onSignInSuccess(String text) {
        Message message = Message.obtain();
        message.what = signInSuccessCode;
        message.obj = text;
        handler.sendMessage(message);
    }

    @Override
    public void onSignInFailed(String text) {
        Message message = Message.obtain();
        message.what = signInFailureCode;
        message.obj = text;
        handler.sendMessage(message);
    }

    @Override
    public void onInviteCodeLoaded(String text) {
        Message message = Message.obtain();
        message.what = inviteSuccessCode;
        message.obj = text;
        handler.sendMessage(message);
    }

    @Override
    public void onInviteCodeFailed(String text) {
        Message message = Message.obtain();
        message.what = inviteFailureCode;
        message.obj = text;
        handler.sendMessage(message);
    }

    @Override
    public void onStoredInviteCode(String text) {
        Message message = Message.obtain();
        message.what = shareCode;
        message.obj = text;
        handler.sendMessage(message);
    }

    @Override
    public void onShareSuccess(String text) {
        Message message = Message.obtain();
        message.what = noticeCode;
        message.obj = text;
        handler.sendMessage(message);
    }

    @Override
    public void onShareFailed(String message) {
        Message m = Message.obtain();
        m.what = errorCode;
        m.obj = message;
        handler.sendMessage(m);
    }

    @Override
    public void onShareReported(String message) {
        Message m = Message.obtain();
        m.what = bannerCode;
        m.obj = message;
        handler.sendMessage(m);
    }

    @Override
    public void onShareReportFailed(String message) {
        Message m = Message.obtain();
        m.what = dialogErrorCode;
        m.obj = message;
        handler.sendMessage(m);
    }

    @Override
    public void showOwnInfo(OwnInfoBean bean) {
        Message message = Message.obtain();
        message.what = todayCodeUpdateCode;
        // handler can still be null when a load started from initView reports back.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void showError(String text) {
        Message m = Message.obtain();
        m.what = assetsFailureCode;
        if (handler != null) {
            handler.sendMessage(m);
        }
    }

    /**
     * Created in initView with the no-argument Handler constructor, so it handles messages on that
     * thread's looper; every view change triggered by a presenter or share callback happens here.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case assetsFailureCode:
                    LogUtils.info(getClass().getName(), "获取个人资产失败");
                    break;
                //设置用户资金
                case todayCodeUpdateCode:
                    // Shows App's today code with a "+" prefix, e.g. 15 becomes "+15".
                    txt_today_code.setText("+" + App.getInstance().getTodayCode());
                    break;
                case dialogErrorCode:
                    showToast((String) msg.obj);
                    break;
                case errorCode:
                    showToast((String) msg.obj);
                    break;
                case bannerCode:
                    showSignInToast((String) msg.obj);
                    break;
                case signInSuccessCode: {
                    // Shows the dialog first, then puts the sign-in text on it.
                    String signInMessage = msg.obj.toString();
                    signInDialog.show();
                    signInDialog.setMessage(signInMessage);
                    LogUtils.info(getClass().getName(), "SUCCESS_SIGN_IN");
                    showSignInPrompt = false;
                    break;
                }
                case inviteSuccessCode: {
                    LogUtils.info(getClass().getName(), "InviteCodeSuccess=" + msg.obj.toString());
                    break;
                }
                case inviteFailureCode: {
                    LogUtils.info(getClass().getName(), "InviteCodeFailure=" + msg.obj.toString());
                    break;
                }
                case shareCode: {
                    // Stored for the dialog's share button, which reads it later.
                    shareText = msg.obj.toString();
                    LogUtils.info(getClass().getName(), "" + shareText);
                    break;
                }
                case signInFailureCode: {
                    LogUtils.info(getClass().getName(), "FAILURE_SIGN_IN");
                    String message_failure = msg.obj.toString();
                    LogUtils.info(getClass().getName(), "message_failure=" + message_failure);
                    // A failure text asking the user to log out and log in again opens login and
                    // re-enables sign-in; any other failure shows the dialog with an empty
                    // message.
                    if (message_failure.equals("请退出重新登录")) {
                        openActivity(LoginActivity.class);
                        signInPresenter.setCanSignIn(true);
                    } else {
                        signInDialog.show();
                        signInDialog.setMessage("");
                    }
                    LogUtils.info(getClass().getName(), "");
                    break;
                }
            }
        }
    }

    /**
     * Exiting takes two back presses within 2000 ms. A first press at 10000 ms (last 0) shows the
     * hint and records 10000; a second at 11500 (gap 1500) exits; one at 13000 (gap 3000) shows
     * the hint again. Other keys go to the superclass, and back is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2000) {
                lastBackPressTime = currentTime;
                showToast("再按一次退出程序");
                LogUtils.info(getClass().getName(), "onKeyDown2000");
            } else {
                App.getInstance().exitApp();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    @Override
    protected void onStart() {
        // Checks login again each time the screen becomes visible, since login happens in another
        // activity.
        super.onStart();
        if (!App.getInstance().isLogin()) {
            // Logged out: clears the push flag and brings the reminder banner back.
            pushRegistered = false;
            if (layout_remind.getVisibility() == View.GONE) {
                layout_remind.setVisibility(View.VISIBLE);
            }
        } else {
            if (layout_remind.getVisibility() == View.VISIBLE) {
                layout_remind.setVisibility(View.GONE);
            }
            // Registers push with the phone number as the account; the callbacks set
            // pushRegistered.
            XGPushManager.registerPush(getApplicationContext(), App.getInstance().getPhoneNum(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    pushRegistered = true;
                    LogUtils.info("XGPush", "+++ register push sucess. token:" + data);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    pushRegistered = false;
                    LogUtils.info("XGPush", "+++ register push fail. token:" + data
                            + ", errCode:" + errCode + ",msg:" + msg);
                }
            });
        }
        // Logs the flag as it stands here, which the registration callbacks may not have updated
        // yet.
        LogUtils.info("XGPush", "信鸽当前状态：" + pushRegistered);
        // Same lazy creation as in showNewsFragment; own info is refreshed on every start while
        // logged in.
        if (userInfoPresenter == null) {
            userInfoPresenter = new MineInfoPresenter(this, this);
        }
        if (App.getInstance().isLogin()) {
            userInfoPresenter.loadOwnInfo();
            LogUtils.info(getClass().getName(), "isLogin");
        }
        // Appending "" leaves the text unchanged; a null message would become "null", but the
        // check below shows nothing in that case.
        String toastText = App.getInstance().getToastMessage() + "";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(toastText);
        stringBuilder.append("");
        toastText = stringBuilder.toString();
        // Shown once only: the stored message is cleared after display, so a later onStart skips
        // it.
        if (!TextUtils.isEmpty(App.getInstance().getToastMessage()) && App.getInstance().isLogin()) {
            showSignInToast(toastText);
            App.getInstance().setToastMessage(null);
        }
    }


    /**
     * 显示自定义 Toast
     *
     */
    private void showSignInToast(String bannerText) {
        // Short custom toast used for the share report banner and for the pending message shown in
        // onStart.
        CustomToast.make(this)
                .setText(bannerText)
                .setDuration(Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Overrides without calling super, so the base classes add nothing to the saved bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
