/*
 * Shows the user's own-account screen: a header with balance, coins and student count, a menu
 * list, and entry points for tasks, income, payout, login and logout. initViews creates three
 * presenters, which report back through the HistoryCallback, LogoutView and OwnInfoView methods.
 * Each callback stores its payload in a field or in the Message and posts a code to MineHandler,
 * which does all the UI work and copies account figures into the App singleton. Own info is
 * reloaded in onStart and when the fragment is shown again, but only while logged in. Logout runs
 * from a confirm dialog to MinePresenter.logout and comes back through onLogoutSuccess or
 * onLogoutFailed.
 */
package com.melvilor.reader.module.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tencent.bugly.beta.Beta;
import com.melvilor.reader.R;
import com.melvilor.reader.activity.HistoryNewsActivity;
import com.melvilor.reader.activity.LoginActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.bean.HistoryNewsBean;
import com.melvilor.reader.bean.OwnInfoBean;
import com.melvilor.reader.fragment.BaseFragment;
import com.melvilor.reader.listener.HistoryCallback;
import com.melvilor.reader.listener.ItemClickListener;
import com.melvilor.reader.module.mine.adapter.MineMenuAdapter;
import com.melvilor.reader.module.mine.presenter.MineInfoPresenter;
import com.melvilor.reader.module.mine.presenter.MinePresenter;
import com.melvilor.reader.presenter.QueryHistoryPresenter;
import com.melvilor.reader.util.IntentHelper;
import com.melvilor.reader.util.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment implements HistoryCallback, LogoutView, OwnInfoView {
    private String tag = "MineFragment";
    /**
     * The popup and its screen position are built once, on the first tap of the money row, and
     * reused for every later show.
     */
    private PopupWindow popupWindow;
    private View popupView;
    private int popupX;
    private int popupY;
    private final int ITEM_HISTORY = 0;
    private final int ITEM_FAQ = 1;
    private final int ITEM_FEEDBACK = 2;
    private final int ITEM_UPDATE = 3;
    private final int ITEM_LOGOUT = 4;
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.iv_tips)
    ImageView mIvTips;
    /**
     * Filled once in initViews. The order of adds is the order shown, and the click listener looks
     * titles up by position in this list.
     */
    private List<String> menuTitles = new ArrayList<>();
    @BindView(R.id.rl_money)
    RelativeLayout mRlMoney;
    @BindView(R.id.ll_tasks)
    LinearLayout mLlTasks;
    @BindView(R.id.ll_income_detail)
    LinearLayout mLlIncomeDetail;
    @BindView(R.id.ll_payout)
    LinearLayout mLlPayout;
    @BindView(R.id.txt_today_tudi)
    TextView txt_today_tudi;
    @BindView(R.id.txt_user_money)
    TextView txt_user_money;
    @BindView(R.id.txt_user_coins)
    TextView txt_user_coins;
    @BindView(R.id.iv_touxiang)
    ImageView mIvTouxiang;
    Unbinder unbinder;
    @BindView(R.id.txt_touxiang_remind)
    TextView txt_remind_login;
    @BindView(R.id.ll_header)
    LinearLayout mLlHeader;
    /**
     * Created in initViews, which must run before any presenter callback, because every callback
     * posts to it.
     */
    private MineHandler handler;
    private MinePresenter minePresenter;
    /**
     * Message codes: positive values carry results and negative ones carry failures. MineHandler
     * switches on them.
     */
    private final int MSG_LOGOUT_OK = 1;
    private final int MSG_LOGOUT_FAIL = -1;
    private final int MSG_HISTORY = 2;
    private final int MSG_ERROR = -2;
    private final int MSG_OWN_INFO = 3;
    private final int MSG_ASSET_ERROR = -3;
    private final int MSG_EXTRA = 4;
    private final int MSG_EXTRA_ERROR = -4;
    /**
     * The builders are kept as fields so the logout entry can call show() again for each attempt.
     * onDestroy nulls them.
     */
    private AlertDialog.Builder logoutDialogBuilder, loadingDialogBuilder;
    private Dialog loadingDialog;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews(View v) {
        // Outside the full version the header layout is hidden entirely, and the FAQ entry below
        // is left out of the menu.
        if (!App.getInstance().isFullVersion()) {
            mLlHeader.setVisibility(View.GONE);
        }

        // The dialogs are built before the adapter, so the logout entry finds logoutDialogBuilder
        // non-null.
        initDialogs();

        // The no-argument Handler attaches to the looper of the thread running initViews, so
        // handleMessage runs on that thread.
        handler = new MineHandler();
        minePresenter = new MinePresenter(getActivity(), this);
        historyPresenter = new QueryHistoryPresenter(getActivity(), this);

        infoPresenter = new MineInfoPresenter(getActivity(), this);
        // Titles double as action keys: the click listener switches on the text, so an entry may
        // change position without breaking dispatch. For example, position 1 is the feedback entry
        // in the non-full version and the FAQ entry in the full version.
        menuTitles.add("浏览历史");
        if (App.getInstance().isFullVersion()) {
            menuTitles.add("常见问题");
        }
        menuTitles.add("建议反馈");
        menuTitles.add("检查更新");
        menuTitles.add("退出登录");
        mRv.setAdapter(new MineMenuAdapter(getContext(), menuTitles, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                String strTitle = menuTitles.get(position);
                switch (strTitle) {
                    case "浏览历史":
                        // History is not opened here. The result comes back through onHistoryLoad
                        // or onHistoryError, and the handler decides what to show.
                        historyPresenter.queryHistory();
                        break;
                    case "建议反馈":
                        if (App.getInstance().isLogin()) {
                            minePresenter.openFeedback(getContext());
                        } else {
                            showToast("请先登录");
                        }
                        break;
                    case "检查更新":
                        Beta.checkUpgrade();
                        break;
                    case "退出登录":
                        // Logout needs a logged-in user; the confirm dialog then starts the
                        // request.
                        if (App.getInstance().isLogin()) {
                            LogUtils.info(tag, "登录进来了=" + App.getInstance().isLogin());
                            if (logoutDialogBuilder != null) {
                                logoutDialogBuilder.show();
                            }

                        } else {
                            showToast("请先登录");
                        }
                        break;
                    case "常见问题":
                        IntentHelper.startActivityWithStringExtra(getContext(), "com.melvilor.reader.activity.WebViewWithShareWxActivity", "URL", AppConstants.FAQ_URL);
                        break;
                }
            }
        }));

        mRv.setLayoutManager(new LinearLayoutManager(getContext()));

    }

    private void initDialogs() {
        //退出登录Dialog
        logoutDialogBuilder = new AlertDialog.Builder(getContext());
        logoutDialogBuilder.setTitle("提示");
        logoutDialogBuilder.setMessage("是否要退出登录");
        logoutDialogBuilder.setCancelable(false);
        logoutDialogBuilder.setNegativeButton("确定", (DialogInterface dialogInterface, int which) -> {
            // The stored phone number identifies the account to log out. If no phone is saved in
            // the MySelf preferences, the button does nothing and no request is sent.
            String phone = getActivity().getSharedPreferences("MySelf", Context.MODE_PRIVATE).getString("phone", null);
            if (phone != null) {
                minePresenter.logout(phone, App.getAccessToken());
            }
        });

        logoutDialogBuilder.setNeutralButton("取消", (DialogInterface dialogInterface, int which) -> {
            dialogInterface.dismiss();
        });
        //不可取消的Dialog
        loadingDialogBuilder = new AlertDialog.Builder(getContext());
        loadingDialogBuilder.setTitle("提示");
        loadingDialogBuilder.setMessage("正在退出,请稍后……");
        loadingDialogBuilder.setCancelable(false);
        //创建可供后期dismiss的对象
        loadingDialog = loadingDialogBuilder.create();
    }

    @Override
    public void setupListeners(Bundle savedInstanceState) {
        // Tapping the avatar only acts when logged out, and then it opens LoginActivity.
        mIvTouxiang.setOnClickListener((View v) -> {
            if (!App.getInstance().isLogin()) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @OnClick({R.id.rl_money, R.id.ll_tasks, R.id.ll_income_detail, R.id.ll_payout})
    public void onClick(View view) {
        // All four header actions are blocked with a toast until the user is logged in.
        if (!app.isLogin()) {
            showToast("请先登录");
        } else {
            switch (view.getId()) {
                case R.id.rl_money:
                    showMoneyPopup();
                    break;
                case R.id.ll_tasks:
                    minePresenter.openTasks(getContext());
                    break;
                case R.id.ll_income_detail:
                    minePresenter.openIncomeDetail(getContext());
                    break;
                case R.id.ll_payout:
                    minePresenter.openPayout(getContext());
                    break;
            }
        }

    }

    private void showMoneyPopup() {
        // Inflating, measuring and positioning happen once. Later taps just reshow the cached
        // window at the stored coordinates.
        if (popupWindow == null) {
            popupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_money_popup, null);
            // UNSPECIFIED specs with size 0 let the popup layout report its natural size, and that
            // size then sizes the window.
            int ww = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            popupView.measure(ww, hh);
            popupWindow = new PopupWindow(popupView,
                    popupView.getMeasuredWidth(), popupView.getMeasuredHeight(), true);
            popupWindow.setBackgroundDrawable(null);
            int[] location = new int[2];
            // Coordinates come from the tips icon's position in the window at the first tap, so
            // later layout changes do not move the popup.
            mIvTips.getLocationInWindow(location);
            float iconW = mIvTips.getWidth();
            float iconH = mIvTips.getHeight();
            float popupW = popupView.getMeasuredWidth();
            float poppupH = popupView.getMeasuredHeight();
            //这里获得的是图标的起始坐标 那么只要你的图标前面有些部分（比如padding）想不淹没在popup上，应该加上这些部分的宽度
            popupX = (int) (location[0] - (popupW - iconW * 3.8 / 2));
            // Places the popup above the icon with an 8 px gap. For example, icon y=400 and popup
            // height 120 give popupY = 272, so the popup's bottom sits at 392.
            popupY = (int) (location[1] - poppupH - 8);
        }
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.NO_GRAVITY, popupX, popupY);
    }


    @Override
    public void hideProgress() {

    }

    @Override
    public void onLogoutSuccess(String message, int pos) {
        // Each callback only posts a code; the handler does the UI work on its own thread.
        Message msg = Message.obtain();
        msg.what = MSG_LOGOUT_OK;
        handler.sendMessage(msg);
    }

    @Override
    public void onLogoutFailed(String message) {
        Message msg = Message.obtain();
        msg.what = MSG_LOGOUT_FAIL;
        handler.sendMessage(msg);
    }

    /**
     * Latest history result, written by onHistoryLoad and read by the MSG_HISTORY branch. A null
     * value there means there are no reading records.
     */
    private HistoryNewsBean lastHistory = null;
    private QueryHistoryPresenter historyPresenter = null;

    @Override
    public void onHistoryLoad(HistoryNewsBean history) {
        // lastHistory is assigned before the message is sent, so the handler, which reads the
        // field on the main thread, always sees this history.
        lastHistory = history;
        Message msg = Message.obtain();
        msg.what = MSG_HISTORY;
        handler.sendMessage(msg);
    }

    @Override
    public void onHistoryError(String err) {
        Message msg = Message.obtain();
        msg.what = MSG_ERROR;
        msg.obj = err;
        handler.sendMessage(msg);
    }

    /**
     * Latest own-info result, overwritten on every showOwnInfo. The handler reads whichever value
     * is current when its message runs.
     */
    private OwnInfoBean ownInfo = null;

    @Override
    public void showOwnInfo(OwnInfoBean ownInfoBean) {
        Message msg = Message.obtain();
        msg.what = MSG_OWN_INFO;
        ownInfo = ownInfoBean;
        LogUtils.info(this.getClass().getName(), "ownInfoBean=" + ownInfoBean);
        handler.sendMessage(msg);
    }

    @Override
    public void showError(String err) {
        Message msg = Message.obtain();
        msg.what = MSG_ASSET_ERROR;
        msg.obj = err;
        handler.sendMessage(msg);
    }


    private MineInfoPresenter infoPresenter = null;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the dialog references and dismisses the loading dialog so it does not outlive the
        // fragment. A logout reply that arrives later finds loadingDialog null and skips the
        // dismiss.
        if (loadingDialogBuilder != null) {
            loadingDialogBuilder = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (logoutDialogBuilder != null) {
            logoutDialogBuilder = null;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.info(tag, "hidden=" + hidden);
        // Reloads only when the fragment becomes visible while logged in; hiding it never triggers
        // a request.
        if (App.getInstance().isLogin() && !hidden) {
            infoPresenter.loadOwnInfo();
            LogUtils.info(tag, "onHiddenChanged");
        }
        // The login reminder is hidden once logged in. Nothing in this class shows it again.
        if (App.getInstance().isLogin()) {
            if (txt_remind_login.getVisibility() == View.VISIBLE) {
                txt_remind_login.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same reload rule as onHiddenChanged, so both first display and a return to the screen
        // refresh the figures.
        if (App.getInstance().isLogin()) {
            infoPresenter.loadOwnInfo();
            LogUtils.info(tag, "isLogin");
        }
        if (App.getInstance().isLogin()) {
            if (txt_remind_login.getVisibility() == View.VISIBLE) {
                txt_remind_login.setVisibility(View.GONE);
            }
        }
    }


    /**
     * An inner, non-static class, so it can read the fragment's fields and views directly. Every
     * branch runs on the handler's looper thread.
     */
    class MineHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OWN_INFO:
                    if (ownInfo != null) {
                        String balance = ownInfo.getData().getBalance();
                        String gold = ownInfo.getData().getGold();
                        String students = String.valueOf(ownInfo.getData().getStudents());
                        String rate = ownInfo.getData().getRate();

                        // Each figure is written only when non-empty, so an empty value leaves the
                        // previous text on screen.
                        if (!TextUtils.isEmpty(gold)) {
                            txt_user_coins.setText(gold);
                        }
                        if (!TextUtils.isEmpty(students)) {
                            txt_today_tudi.setText(students);
                        }
                        if (!TextUtils.isEmpty(students)) {
                            // students must be a decimal integer string for Integer.valueOf to
                            // parse it.
                            App.getInstance().setStudents(Integer.valueOf(students));
                        }

                        if (!TextUtils.isEmpty(balance)) {
                            // Rounds to two decimals by formatting and then re-parsing. For
                            // example, "3.14159" formats as "3.14". "3.1" formats as "3.10",
                            // parses back to 3.1 and displays as "3.1", because the double is
                            // turned back into text.
                            DecimalFormat df = new DecimalFormat("0.00");//格式化小数  
                            double roundedBalance = Double.parseDouble(df.format(Double.valueOf(balance)));
                            LogUtils.info("数据", balance);
                            App.getInstance().setBalance(roundedBalance);
                            txt_user_money.setText(roundedBalance + "");
                        }

                        if (!TextUtils.isEmpty(gold)) {
                            // gold must parse as an int, e.g. "120", the same string already shown
                            // in txt_user_coins.
                            App.getInstance().setGold(Integer.valueOf(gold));
                        }
                        if (!TextUtils.isEmpty(rate)) {
                            App.getInstance().setRate(rate);
                        }
                        // The three first-time flags are copied into App only when the user object
                        // is present; otherwise App keeps its previous values.
                        OwnInfoBean.DataBean.AppUserVoBean appUserVo = ownInfo.getData().getAppUserVo();
                        if (appUserVo != null) {

                            int firstShare = appUserVo.getFirstShare();
                            int firstInvite = appUserVo.getFirstInvite();
                            int firstRead = appUserVo.getFirstRead();

                            App.getInstance().setFirstShare(firstShare);//首次分享
                            App.getInstance().setFirstInvite(firstInvite);//首次邀请
                            App.getInstance().setFirstRead(firstRead);//首次阅读
                        }

                    }
                    break;

                // On success the loading dialog is dismissed and the login state is cleared
                // before LoginActivity is opened.
                case MSG_LOGOUT_OK:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.info(tag, "成功退出");
                    App.getInstance().setLoggedIn(false);
                    App.getInstance().clearUserData();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case MSG_LOGOUT_FAIL:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showToast("退出失败，请重试");

                    break;
                case MSG_HISTORY:
                    if (lastHistory == null) {
                        showToast("没有任何阅读记录");
                    } else {
                        Intent historyIntent = new Intent(getActivity(), HistoryNewsActivity.class);
                        // The whole history bean travels to HistoryNewsActivity under the
                        // "historyNewsBean" extra.
                        historyIntent.putExtra("historyNewsBean", lastHistory);
                        getActivity().startActivity(historyIntent);
                    }

                    break;

                case MSG_ERROR:
                    // History query errors are shown to the user, while own-info errors in the
                    // next branch are only logged.
                    showToast(msg.obj.toString());
                    break;
                case MSG_ASSET_ERROR:
                    LogUtils.info(tag, "查询资产失败:" + msg.obj.toString());
                    break;
                case MSG_EXTRA:
                    break;
                case MSG_EXTRA_ERROR:
                    break;
            }
        }
    }
}
