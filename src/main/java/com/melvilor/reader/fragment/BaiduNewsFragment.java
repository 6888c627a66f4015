/*
 * Shows a tabbed pager of WebViews, one per news category, with a draggable floating sign-in icon
 * on top. initViews builds the tab titles and WebViews in matching counts, wires them into
 * WebPagerAdapter and creates the news and sign-in presenters; a URL click inside any WebView
 * starts a fetch through BaiduNewsPresenter. The presenters answer through the ContentView and
 * SignInCallback methods, which only wrap each result in a Message so BaiduNewsHandler acts on it,
 * either opening DetailNewsActivity or showing the sign-in dialog. The urlClicked flag blocks
 * further fetches until an error or onResume clears it, and onDestroy tears down each WebView
 * before shutting the presenter down.
 */
package com.melvilor.reader.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.melvilor.reader.R;
import com.melvilor.reader.adapter.WebPagerAdapter;
import com.melvilor.reader.activity.DetailNewsActivity;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.listener.SignInCallback;
import com.melvilor.reader.presenter.BaiduNewsPresenter;
import com.melvilor.reader.presenter.SignInPresenter;
import com.melvilor.reader.util.DisplayUtil;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.view.SignInDialog;
import com.melvilor.reader.view.ContentView;

import java.util.ArrayList;

/**
 * 百度新闻界面
 */
public class BaiduNewsFragment extends BaseFragment implements SignInCallback, ContentView {
    /**
     * Message codes for BaiduNewsHandler; news and error results come from the presenter, the two
     * sign-in codes from the SignInCallback methods, so each value must stay distinct.
     */
    private final String tag = "BaiduNewsFragment";
    /**
     * These codes work as case labels in BaiduNewsHandler's switch because they are final int
     * fields set from constants; changing any one to a non-constant initialiser would break that
     * switch.
     */
    private final int newsWhat = 1;
    private final int errorWhat = -1;
    private final int signInSuccessWhat = 2;
    private final int signInFailWhat = -2;
    /**
     * 控件
     */
    @BindView(R.id.tab)
    TabLayout tabLayout;
    @BindView(R.id.viewpage)
    ViewPager viewPager;
    @BindView(R.id.progress_bar_news)
    ProgressBar progressBar;
    /**
     * 签到弹窗
     */
    private SignInDialog signInDialog;
    /**
     * 新闻标题集合
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * 填充WebView的Inflater
     */
    private LayoutInflater inflater;
    private int pageIndex;
    /**
     * 存储ViewPager中的WebView
     */
    private ArrayList<WebView> webViews;
    /**
     * 适配器，用于ViewPager
     */
    private WebPagerAdapter pagerAdapter = null;

    /**
     * ViewPager中WebView的URL点击监听
     */
    private WebPagerAdapter.OnUrlClickListener urlClickListener = null;
    /**
     * 事件暴露回调处理
     */
    private BaiduNewsHandler handler = null;
    /**
     * 网络请求逻辑层,资讯
     */
    private BaiduNewsPresenter presenter = null;

    //防止重复点击
    private boolean urlClicked = false;
    /**
     * 屏幕可见尺寸
     */
    Rect visibleFrame = new Rect();

    /**
     * 签到presenter
     */
    private SignInPresenter signInPresenter = null;

    /**
     * 浮动图标
     */
    private ImageView floatingIcon = null;
    /**
     * Loaded once in initViews and put on the floating icon when a sign-in succeeds.
     */
    private Drawable boxDrawable;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_baidu_news;
    }

    @Override
    protected void initViews(View view) {
        initFloatingIcon();
        initTabTitles();
        initWebViews();
        LogUtils.info(getClass().getName(), "init");
        // The tabs take their labels from the pager adapter, so tabTitles and webViews must have
        // the same size; both use the same isFullVersion test and get 20 or 4 entries.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new WebPagerAdapter(webViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        //实现接口，响应点击
        pagerAdapter.setUrlClickListener(urlClickListener = new WebPagerAdapter.OnUrlClickListener() {
            @Override
            public void onUrlClick(String url) {
                // The first click sets the flag, shows the progress bar and starts one fetch;
                // later clicks do nothing until the error branch of the handler or onResume resets
                // it, since a successful fetch leaves it set.
                if (!urlClicked) {
                    LogUtils.info(tag, "onClickUrl");
                    urlClicked = true;
                    progressBar.setVisibility(View.VISIBLE);
                    presenter.startFetch(url);
                }
            }
        });
        handler = new BaiduNewsHandler();
        // The presenter is created after the click listener is installed, which is fine because
        // the listener reads it only when a click happens.
        presenter = new BaiduNewsPresenter(this);
        signInPresenter = new SignInPresenter(getActivity(), this);
        //初始化签到Dialog
        signInDialog = new SignInDialog(getActivity());
        boxDrawable = getResources().getDrawable(R.drawable.box_disabled);
        //已签到时显示已签到图标
        if (App.getInstance().getSignInState() == 1) {
            floatingIcon.setImageResource(R.drawable.box_disabled);
        }
    }

    /**
     * 初始化悬浮图标
     */
    private void initFloatingIcon() {
        floatingIcon = (ImageView) findChildView(R.id.iv_floating);
        // The visible frame is read once here; its top edge plus 45dp becomes the upper limit
        // while dragging.
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        floatingIcon.setOnTouchListener(new View.OnTouchListener() {
            /**
             * 分别是前次点击的坐标
             */
            int lastX = 0, lastY = 0;
            /**
             * 初次点击的坐标
             */
            int downX = 0, downY = 0;
            /**
             * 视图的宽高
             */
            int viewWidth = floatingIcon.getWidth(), viewHeight = floatingIcon.getHeight();
            boolean moved = false;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean eventConsumed = false;
                // DOWN records the start point, MOVE shifts the icon by the finger's movement and
                // clamps it to the screen, and UP snaps it to the nearer side and decides whether
                // the gesture counts as a click.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) motionEvent.getRawX();
                        lastY = (int) motionEvent.getRawY();
                        downX = lastX;
                        downY = lastY;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The delta is taken from the previous event, not the down point, so each
                        // MOVE adds only the new movement: a down at rawX 100 then moves to 130
                        // and 135 give dx 30 and then 5.
                        int dx = (int) (motionEvent.getRawX() - lastX);
                        int dy = (int) (motionEvent.getRawY() - lastY);
                        // The new edges are clamped below so the icon stays right of 0, below
                        // visibleFrame.top + 45dp, left of the screen width and above the screen
                        // height minus 110dp; each clamp resets the opposite edge to keep the
                        // size, so l = -12 with width 60 becomes l = 0, r = 60.
                        int l = floatingIcon.getLeft() + dx;
                        int b = floatingIcon.getBottom() + dy;
                        int r = floatingIcon.getRight() + dx;
                        int t = floatingIcon.getTop() + dy;
                        //下面判断移动是否超出屏幕
                        if (l < 0) {
                            LogUtils.info("floating", "left < 0: v.getLfet: " + floatingIcon.getLeft() + "；" + " dx：" + dx);
                            l = 0;
                            r = 0 + floatingIcon.getWidth();
                        }
                        if (t < visibleFrame.top + DisplayUtil.dp2px(45)) {
                            LogUtils.info("floating", "top太小");
                            t = visibleFrame.top + DisplayUtil.dp2px(45);
                            b = t + floatingIcon.getHeight();
                        }
                        if (r > DisplayUtil.getScreenWidth()) {
                            LogUtils.info("floating", "right太大");
                            r = DisplayUtil.getScreenWidth();
                            l = r - floatingIcon.getWidth();
                        }
                        if (b > DisplayUtil.getScreenHeight() - DisplayUtil.dp2px(110)) {
                            LogUtils.info("floating", "bottom太大");
                            b = DisplayUtil.getScreenHeight() - DisplayUtil.dp2px(110);
                            t = b - floatingIcon.getHeight();
                        }
                        // layout() moves the view directly without touching its LayoutParams,
                        // which are only updated on ACTION_UP.
                        floatingIcon.layout(l, t, r, b);
                        lastX = (int) motionEvent.getRawX();
                        lastY = (int) motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // lastX holds the last raw x seen, so a release in the left half snaps
                        // left with translationX of minus the view's left, and otherwise right;
                        // with a screen width of 1080 and a right edge of 900 the translation is
                        // 180.
                        if (lastX < DisplayUtil.getScreenWidth() / 2) { //向左靠拢
                            //左靠拢
                            ObjectAnimator.ofFloat(view, "translationX", -view.getLeft()).start();
                        } else { //向右靠拢
                            float translationX = DisplayUtil.getScreenWidth() - view.getRight();
                            ObjectAnimator.ofFloat(view, "translationX", translationX).start();
                        }
                        //更新布局
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(floatingIcon.getWidth(), floatingIcon.getHeight());
                        // Writing the current left and top into new margins lets a later layout
                        // pass keep the dragged position instead of returning the icon to its XML
                        // place.
                        params.setMargins(view.getLeft(), view.getTop(), 0, 0);
                        floatingIcon.setLayoutParams(params);
                        //判断点击事件
                        if (Math.abs(motionEvent.getRawX() - downX) > 10 || Math.abs(motionEvent.getRawY() - downY) > 10) {
                            // Returning true for an UP more than 10 px from the down point keeps
                            // the click listener from firing after a drag; a smaller movement
                            // returns false and the tap reaches the sign-in click handler.
                            eventConsumed = true;
                        }
                        break;
                }
                return eventConsumed;
            }
        });
    }

    @Override
    public void setupListeners(Bundle savedInstanceState) {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        floatingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in user can sign in; the request runs even when already signed in,
                // and its result comes back through onSignInSuccess or onSignInFailed.
                if (App.getInstance().isLogin()) {
                    if (App.getInstance().getSignInState() == 1) {
                        floatingIcon.setImageResource(R.drawable.box_disabled);
                    }
                    signInPresenter.signIn();
                } else {
                    showToast("请先登录");
                }

            }
        });
        signInDialog.setListener(new SignInDialog.SignInDialogListener() {
            @Override
            public void onClick(View v) {
                // Every button re-enables sign-in on the presenter with setCanSignIn(true) before
                // the dialog closes; the invite button also opens MainActivity with extra
                // "position" set to 1.
                switch (v.getId()) {
                    case R.id.image_sigIn_cancel:
                        signInPresenter.setCanSignIn(true);
                        signInDialog.dismiss();
                        break;
                    case R.id.btn_read_news:
                        signInPresenter.setCanSignIn(true);
                        signInDialog.dismiss();
                        break;
                    case R.id.btn_invite_your_friends:
                        signInPresenter.setCanSignIn(true);
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("position", 1);
                        startActivity(intent);
                        signInDialog.dismiss();
                        break;
                }
            }
        });


    }

    /**
     * 新建WebView
     */
    @SuppressLint("RestrictedApi")
    private void initWebViews() {
        // Each WebView is inflated with a null root so it has no parent until the pager adds it;
        // onDestroy detaches it again before destroying it.
        inflater = getActivity().getLayoutInflater();
        webViews = new ArrayList<>();
        if (App.getInstance().isFullVersion()) {
            for (int i = 0; i < 20; i++) {
                webViews.add((WebView) inflater.inflate(R.layout.webview_for_baidu, null));
            }
        } else {
            for (int i = 0; i < 4; i++) {
                webViews.add((WebView) inflater.inflate(R.layout.webview_for_baidu, null));
            }
        }
    }

    /**
     * 初始化新闻标题
     */
    public void initTabTitles() {
        // The title at index i is the label for webViews.get(i), so the order here is the tab
        // order.
        if (App.getInstance().isFullVersion()) {
            tabTitles.add("热点");
            tabTitles.add("娱乐");
            tabTitles.add("搞笑");
            tabTitles.add("看点");
            tabTitles.add("体育");
            tabTitles.add("时尚");
            tabTitles.add("游戏");
            tabTitles.add("视频");
            tabTitles.add("本地");
            tabTitles.add("汽车");
            tabTitles.add("军事");
            tabTitles.add("科技");
            tabTitles.add("生活");
            tabTitles.add("美女");
            tabTitles.add("女人");
            tabTitles.add("财经");
            tabTitles.add("文化");
            tabTitles.add("房产");
            tabTitles.add("图片");
            tabTitles.add("手机");
        } else {
            tabTitles.add("搞笑");
            tabTitles.add("时尚");
            tabTitles.add("生活");
            tabTitles.add("游戏");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A showing dialog is dismissed before the reference is dropped so its window is not left
        // attached to a finishing activity.
        if (signInDialog != null) {
            if (signInDialog.isShowing()) {
                signInDialog.dismiss();
            }
            signInDialog = null;
        }
        // Each WebView is detached from its parent before it is stopped, stripped of JavaScript
        // and history and destroyed; any Throwable from destroy is swallowed so the loop and
        // presenter.shutdown still run.
        for (WebView webView : webViews) {
            if (webView != null) {
                ViewParent webParent = webView.getParent();
                if (webParent != null) {
                    ((ViewGroup) webParent).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                try {
                    webView.destroy();
                } catch (Throwable ignored) {
                }
            }
        }

        presenter.shutdown();
    }

    //告诉handler，已经获取了资讯信息
    @Override
    public void showNews(NewsBean.DataBean dataBean) {
        // Posting through the handler hands the result to the thread that created it in initViews,
        // so all view work in handleMessage happens there.
        Message message = new Message();
        message.what = newsWhat;
        message.obj = dataBean;
        handler.sendMessage(message);
    }

    /**
     * 执行handler通知错误
     *
     * @param message
     */
    @Override
    public void showError(String message) {
        Message toMessage = new Message();
        toMessage.what = errorWhat;
        toMessage.obj = message;
        handler.sendMessage(toMessage);
    }

    @Override
    public void onSignInSuccess(String text) {
        Message message = new Message();
        message.what = signInSuccessWhat;
        message.obj = text;
        handler.sendMessage(message);
    }

    @Override
    public void onSignInFailed(String error) {
        Message message = new Message();
        message.what = signInFailWhat;
        message.obj = error;
        handler.sendMessage(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this fragment, for example from DetailNewsActivity, re-enables URL clicks
        // because the success path never clears the flag.
        urlClicked = false;
        LogUtils.info(tag, "onResume=" + urlClicked);
    }

    /**
     * 处理回调消息的Handler
     */
    class BaiduNewsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after onDestroy (the dialog is gone, the activity may be too) is
            // dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                // The bean is passed whole as the "news" extra, so it has to stay a type Intent
                // extras accept.
                case newsWhat://接受数据后打开新的Activity
                    progressBar.setVisibility(View.GONE);
                    NewsBean.DataBean dataBean = (NewsBean.DataBean) msg.obj;
                    LogUtils.info(tag, "dataBean=" + dataBean.toString());
                    Intent intent = new Intent(getActivity(), DetailNewsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //交互数据
                    intent.putExtra("news", dataBean);
                    getActivity().startActivity(intent);
                    LogUtils.info(tag, "Success");
                    break;
                case errorWhat://失败，通知
                    progressBar.setVisibility(View.GONE);
                    String error = msg.obj.toString();
                    showToast(error);
                    LogUtils.info(tag, "error=" + error);
                    // Clearing the flag lets the user tap a link again after a failed fetch.
                    urlClicked = false;
                    break;
                case signInSuccessWhat://签到成功
                    String message = msg.obj.toString();
                    // The stored state of 1 is what initViews and the icon's click listener later
                    // read to show the signed-in icon.
                    signInDialog.setSuccess(true);
                    signInDialog.show();
                    signInDialog.setMessage(message);
                    floatingIcon.setImageDrawable(boxDrawable);
                    App.getInstance().setSignInState(1);
                    LogUtils.info(getClass().getName(),"SUCCCESS_SIGN_IN");
                    break;
                case signInFailWhat://签到失败
                    String load = msg.obj.toString();
                    signInDialog.setSuccess(false);
                    signInDialog.show();
                    // The failure dialog always shows the fixed text "已签到"; the presenter's error
                    // string is only logged.
                    signInDialog.setMessage("已签到");
                    LogUtils.info(getClass().getName(),"FAILURE_SIGN_IN="+load);
                    break;
            }
        }
    }


}
