/*
 * Hosts the news tabs and a draggable floating sign-in button. initViews builds matching title and
 * fragment lists, hands them to a pager adapter and links the TabLayout to the ViewPager;
 * setupListeners then tracks the selected page and wires up the button and the sign-in dialog. A
 * click by a logged-in user asks SignInPresenter to sign in, and its callbacks become Messages for
 * SignInHandler, which shows the dialog and, on success, stores sign-in state 1 and disables the
 * button image. FloatingOnTouchListener moves the button within screen bounds and snaps it to the
 * nearer side.
 */
package com.melvilor.reader.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.melvilor.reader.R;
import com.melvilor.reader.adapter.CategoryPagerAdapter;
import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.listener.SignInCallback;
import com.melvilor.reader.presenter.SignInPresenter;
import com.melvilor.reader.util.DisplayUtil;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.view.SignInDialog;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment implements SignInCallback {

    @BindView(R.id.viewpage)
    ViewPager viewPager;
    @BindView(R.id.tab)
    TabLayout tabLayout;

    /**
     * Must keep the same order and size as pageFragments, since both are passed to the adapter
     * together and page i is titled by entry i.
     */
    private ArrayList tabTitles = new ArrayList<>();                 //tablayout的表头
    private List<CommonFragment> pageFragments = new ArrayList<>();  //tablayout对应的页面
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Step counter for rotateFloatingIcon, kept in 0..5 by the modulo there.
     */
    private int rotateIndex=0;
    private int currentPage=0;
    /**
     * Visible window area, filled once in setupFloatingButton; its top bounds how high the button
     * can be dragged.
     */
    Rect windowFrame = new Rect();

    private ImageView floatingView = null;

    private SignInPresenter presenter = null;
    /**
     * Message.what codes for SignInHandler; as final fields with constant initializers they are
     * compile-time constants, which lets them serve as switch case labels.
     */
    private final int signInSuccessCode = 2;
    private final int signInFailureCode = -2;
    private SignInHandler handler;
    private SignInDialog signInDialog;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_news;
    }

    @Override
    protected void initViews(View rootView) {
        // Runs first so that floatingView is assigned before setupListeners attaches its click
        // listener.
        setupFloatingButton();
        presenter = new SignInPresenter(getActivity(), this);
        // tablayout和viewpage联动的核心步骤
        loadTabs();// 加载所有的tablayout和viewpage
        tabLayout.setupWithViewPager(viewPager);

        pagerAdapter = new CategoryPagerAdapter(getActivity().getSupportFragmentManager(), pageFragments, tabTitles, getActivity());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        // Created on the UI thread because initViews runs from onCreateView, so the no-argument
        // Handler binds to that thread's Looper and sign-in results are handled there.
        handler = new SignInHandler();
        signInDialog = new SignInDialog(getActivity());
        // State 1 is what a successful sign-in stores, so a fragment built after one starts with
        // the disabled image.
        if (App.getInstance().getSignInState() == 1){
            floatingView.setImageResource(R.drawable.box_disabled);
        }
    }

    private void setupFloatingButton(){
        floatingView = (ImageView) findChildView(R.id.iv_floating);
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(windowFrame);
        floatingView.setOnTouchListener(new FloatingOnTouchListener());

    }

    @Override
    public void setupListeners(Bundle savedInstanceState) {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getInstance().isLogin()) {
                    // The image is set to disabled for a user who has already signed in, but
                    // signIn is still called, so the presenter's callback decides what the dialog
                    // shows.
                    if (App.getInstance().getSignInState() == 1) {
                        floatingView.setImageResource(R.drawable.box_disabled);
                    }
                    // Whether the sign-in succeeds or fails, the result comes back through
                    // onSignInSuccess or onSignInFailed.
                    presenter.signIn();
                }
                else showToast("请先登录");
            }
        });

        signInDialog.setListener(new SignInDialog.SignInDialogListener() {
            @Override
            public void onClick(View v) {
                // Every button re-enables sign-in on the presenter before closing the dialog; the
                // invite button also opens MainActivity with extra position 1.
                switch (v.getId()){
                    case R.id.image_sigIn_cancel:
                        presenter.setCanSignIn(true);
                        signInDialog.dismiss();
                        break;
                    case R.id.btn_read_news:
                        presenter.setCanSignIn(true);
                        signInDialog.dismiss();
                        break;
                    case R.id.btn_invite_your_friends:
                        presenter.setCanSignIn(true);
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("position", 1);
                        startActivity(intent);
                        signInDialog.dismiss();
                        break;
                }
            }
        });


    }

    private void rotateFloatingIcon() {
        ++rotateIndex;
        // Cycles 1, 2, 3, 4, 5, 0: with rotateIndex 2 the animation spans 120 to 180 degrees about
        // the view's centre.
        rotateIndex%=6;
        RotateAnimation animation = new RotateAnimation(0+rotateIndex*60, 60+rotateIndex*60, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(2000);
        animation.setFillAfter(true);
    }


    /**
     * 为tablayout和viewpage加载字段数组以及Fragment数组
     */
    public void loadTabs() {
        // The full version gets 14 tabs, otherwise 4; each title string is also passed to the
        // matching CommonFragment.
        if (App.getInstance().isFullVersion()) {
            tabTitles.add("头条");
            tabTitles.add("社会");
            tabTitles.add("国内");
            tabTitles.add("国际");
            tabTitles.add("笑话");
            tabTitles.add("时尚");
            tabTitles.add("娱乐");
            tabTitles.add("健康");
            tabTitles.add("体育");
            tabTitles.add("军事");
            tabTitles.add("科技");
            tabTitles.add("财经");
            tabTitles.add("游戏");
            tabTitles.add("汽车");

            pageFragments.add(new CommonFragment(getActivity(), "头条"));
            pageFragments.add(new CommonFragment(getActivity(), "社会"));
            pageFragments.add(new CommonFragment(getActivity(), "国内"));
            pageFragments.add(new CommonFragment(getActivity(), "国际"));
            pageFragments.add(new CommonFragment(getActivity(), "笑话"));
            pageFragments.add(new CommonFragment(getActivity(), "时尚"));
            pageFragments.add(new CommonFragment(getActivity(), "娱乐"));
            pageFragments.add(new CommonFragment(getActivity(), "健康"));
            pageFragments.add(new CommonFragment(getActivity(), "体育"));
            pageFragments.add(new CommonFragment(getActivity(), "军事"));
            pageFragments.add(new CommonFragment(getActivity(), "科技"));
            pageFragments.add(new CommonFragment(getActivity(), "财经"));
            pageFragments.add(new CommonFragment(getActivity(), "游戏"));
            pageFragments.add(new CommonFragment(getActivity(), "汽车"));
        }else{
            tabTitles.add("笑话");
            tabTitles.add("时尚");
            tabTitles.add("健康");
            tabTitles.add("游戏");

            pageFragments.add(new CommonFragment(getActivity(), "笑话"));
            pageFragments.add(new CommonFragment(getActivity(), "时尚"));
            pageFragments.add(new CommonFragment(getActivity(), "健康"));
            pageFragments.add(new CommonFragment(getActivity(), "游戏"));
        }
    }

    public void reloadCurrentFragment() {
        // Refreshes the page last reported by onPageSelected, or the first page if none has been
        // reported yet.
        pageFragments.get(currentPage).refreshNews();
    }

    @Override
    public void onSignInSuccess(String result) {
        // Instead of touching views here, the result travels as a Message so that SignInHandler
        // handles it on the handler's thread.
        Message msg = new Message();
        msg.what = signInSuccessCode;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    public void onSignInFailed(String error) {
        Message msg = new Message();
        msg.what = signInFailureCode;
        msg.obj = error;
        handler.sendMessage(msg);
    }


    class SignInHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            String message;
            // An answer that arrives after onDestroy (the dialog is gone) is dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what){
                case signInSuccessCode:
                    message = msg.obj.toString();
                    signInDialog.setSuccess(true);
                    signInDialog.show();
                    signInDialog.setMessage(message);
                    floatingView.setImageResource(R.drawable.box_disabled);
                    App.getInstance().setSignInState(1);
                    LogUtils.info(getClass().getName(),"SUCCCESS_SIGN_IN");
                    break;
                case signInFailureCode:
                    // The error text is only logged; the dialog shows a fixed message instead.
                    message = msg.obj.toString();
                    signInDialog.setSuccess(false);
                    signInDialog.show();
                    signInDialog.setMessage("已签到");
                    LogUtils.info(getClass().getName(),"FAILURE_SIGN_IN="+message);
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity goes away leaks its window, so it is dismissed
        // first; nulling the field drops the reference to the dialog and its activity.
        if (signInDialog!=null){
            if (signInDialog.isShowing()){
                signInDialog.dismiss();
            }
            signInDialog = null;
        }
    }

    private class FloatingOnTouchListener implements View.OnTouchListener{
        /**
         * lastX/lastY hold the previous raw pointer position so each move applies only the new
         * delta; downX/downY keep the press point so a drag can be told from a tap on release.
         */
        int lastX = 0, lastY = 0;
        int downX = 0, downY = 0;

        int viewWidth = floatingView.getWidth();
        int viewHeight = floatingView.getHeight();

        boolean dragging=false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consume = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    dragging=false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - lastX);
                    int dy = (int) (event.getRawY() - lastY);

                    // Shift all four edges by the delta, then clamp; each clamp also moves the
                    // opposite edge so the size is kept. For example, left 5 with dx -20 gives l =
                    // -15, so l becomes 0 and r becomes the width.
                    int l = floatingView.getLeft() + dx;
                    int t = floatingView.getTop() + dy;
                    int r = floatingView.getRight() + dx;
                    int b = floatingView.getBottom() + dy;
                    if (l < 0) {
                        LogUtils.info("floating","left < 0: v.getLfet: "+ floatingView.getLeft()+"；" +
                                " dx："+dx);
                        l = 0;
                        r = floatingView.getWidth();
                    }
                    // The top limit is the visible frame's top plus 45 dp and the bottom limit is
                    // screen height minus 110 dp. The checks run in order, so if the space is
                    // shorter than the view, the bottom check wins.
                    if (t < windowFrame.top + DisplayUtil.dp2px(45)) {        //top太小
                        LogUtils.info("floating","top太小");
                        t = windowFrame.top + DisplayUtil.dp2px(45);
                        b = t + floatingView.getHeight();
                    }
                    if (r > DisplayUtil.getScreenWidth()) {            //right太大
                        LogUtils.info("floating","right太大");
                        r = DisplayUtil.getScreenWidth();
                        l = r - floatingView.getWidth();
                    }
                    if (b > DisplayUtil.getScreenHeight() - DisplayUtil.dp2px(110)) {    //bottom太大
                        LogUtils.info("floating","bottom太大");
                        b = DisplayUtil.getScreenHeight() - DisplayUtil.dp2px(110);
                        t = b - floatingView.getHeight();
                    }
                    // layout() moves the view at once; the margins set on ACTION_UP make the
                    // position stick through later layout passes.
                    floatingView.layout(l, t, r, b);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:

                    // Snaps to the nearer side by the last pointer x. On a 1080 px wide screen,
                    // lastX 300 is below 540, so translationX becomes -left and the left edge ends
                    // at 0; otherwise the right edge moves to the screen width.
                    int mHalfScreenWidth = DisplayUtil.getScreenWidth() / 2;
                    if (lastX < mHalfScreenWidth)
                        ObjectAnimator.ofFloat(v, "translationX", -v.getLeft()).start();
                    else
                        ObjectAnimator.ofFloat(v, "translationX", DisplayUtil.getScreenWidth() - v.getRight()).start();

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(floatingView.getWidth(), floatingView.getHeight());
                    // Records the dragged left and top as margins so the next layout pass keeps
                    // the dropped position; the snap itself stays in translationX.
                    params.setMargins(v.getLeft(), v.getTop(), 0, 0);
                    floatingView.setLayoutParams(params);

                    // Returning true swallows the release so the click listener does not fire. A
                    // release 30 px from the press point counts as a drag, while a release 5 px
                    // away still clicks and triggers sign-in.
                    if (Math.abs(event.getRawX() - downX) > 10 || Math.abs(event.getRawY() - downY) > 10){
                        consume = true;
                    }
                    break;
            }

            return consume;
        }
    }
}
