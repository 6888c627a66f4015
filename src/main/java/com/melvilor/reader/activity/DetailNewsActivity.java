/*
 * Shows one news item in a web view and rewards a logged-in reader for staying on it. When the
 * activity starts with a logged-in user, the presenter records the read. A delayed message then
 * fires after READ_NEED_TIME seconds and asks the presenter to award coins for the same item.
 * Presenter callbacks are turned into handler messages, so toasts and logging all happen in
 * handleMessage on the thread that created the handler. Users who are not logged in see a reminder
 * bar that can be closed or used to open the login screen.
 */
package com.melvilor.reader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.melvilor.reader.R;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.listener.ReadAwardCallback;
import com.melvilor.reader.presenter.AwardCoinPresenter;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.view.CustomToast;

/**
 * 新闻详情：阅读满AppConstants.READ_NEED_TIME秒后领取阅读奖励
 */
public class DetailNewsActivity extends WebPageActivity implements ReadAwardCallback {

    //webView（R.id.webView）由DetailNewsActivity_ViewBinding绑定
    @BindView(R.id.layout_remind_user_content)
    LinearLayout layout_remind;
    @BindView(R.id.image_remind_close)
    ImageView image_close;
    @BindView(R.id.image_remind_go_to_login)
    ImageView image_go_login;

    private final String tag = "DetailNewsActivity";
    private final int awardCode = 1;      //阅读时间已到，领取奖励
    private final int coinCode = 2;       //获得金币
    private final int messageCode = -2;   //提示信息
    private final int recordCode = 3;     //阅读记录已保存
    private NewsBean.DataBean news = null;
    private AwardCoinPresenter awardPresenter = null;
    private DetailHandler handler = null;
    private boolean readStarted = false;  //是否已记录本次阅读

    @Override
    protected void initData(Bundle bundle) {
        // getSerializableExtra returns null when the intent has no news extra. In that case
        // initView loads no page and onStart neither records a read nor schedules an award.
        news = (NewsBean.DataBean) getIntent().getSerializableExtra("news");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail_news;
    }

    @Override
    public void initView() {
        // The handler and presenter must exist before onStart, which uses both; initView runs from
        // onCreate, ahead of onStart.
        handler = new DetailHandler();
        awardPresenter = new AwardCoinPresenter(this, this);
        setUpWebView();
        if (news != null) {
            webView.loadUrl(news.getUrl());
        }
        // This is only the first setting; onStart hides the bar again once the user is logged in.
        if (!App.getInstance().isLogin()) {
            layout_remind.setVisibility(View.VISIBLE);
        } else {
            layout_remind.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_remind.setVisibility(View.GONE);
            }
        });
        //登录
        image_go_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(LoginActivity.class);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check runs in onStart, not only in initView. So a user who goes to LoginActivity
        // from the reminder bar and logs in starts the read timer on returning to this page.
        if (App.getInstance().isLogin()) {
            layout_remind.setVisibility(View.GONE);
            //记录阅读，阅读满规定时间后领取奖励
            if (!readStarted && news != null) {
                // readStarted keeps later onStart calls, such as returning from another screen,
                // from recording the read again or queuing a second award.
                readStarted = true;
                awardPresenter.recordRead(news);
                // The long literal keeps the millisecond value from overflowing int. For example,
                // a READ_NEED_TIME of 30 gives a 30000 ms delay before awardCode arrives.
                handler.sendEmptyMessageDelayed(awardCode, AppConstants.READ_NEED_TIME * 1000L);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops a queued award or toast from running after the page is
        // gone; the superclass destroys the web view afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 获得阅读奖励
     */
    @Override
    public void onAwardReceived(String data) {
        Message message = Message.obtain();
        message.what = coinCode;
        message.obj = data;
        handler.sendMessage(message);
    }

    /**
     * 领取失败或提示信息
     */
    @Override
    public void onAwardMessage(String data) {
        Message message = Message.obtain();
        message.what = messageCode;
        message.obj = data;
        handler.sendMessage(message);
    }

    /**
     * 阅读记录发送成功
     */
    @Override
    public void onReadRecorded(String data) {
        Message message = Message.obtain();
        message.what = recordCode;
        message.obj = data;
        handler.sendMessage(message);
    }

    /**
     * 奖励类型为1时只返回金币数
     */
    @Override
    public void onAwardCoins(String data) {
        // Shares coinCode with onAwardReceived, so both end in the same custom toast. Here only
        // the coin count arrives, so "5" becomes the two-line text 获得阅读奖励 and +5金币.
        Message message = Message.obtain();
        message.what = coinCode;
        message.obj = "获得阅读奖励\n+" + data + "金币";
        handler.sendMessage(message);
    }

    class DetailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The codes work as case labels because they are final fields initialised with
            // constants; any other code is ignored.
            switch (msg.what) {
                case awardCode:
                    awardPresenter.awardCoin(news);
                    break;
                case coinCode:
                    CustomToast.make(DetailNewsActivity.this)
                            .setText((String) msg.obj)
                            .setDuration(Toast.LENGTH_SHORT)
                            .show();
                    break;
                case messageCode:
                    showToast((String) msg.obj);
                    break;
                case recordCode:
                    LogUtils.info(tag, "recordRead=" + msg.obj);
                    break;
            }
        }
    }
}
