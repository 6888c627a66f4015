/*
 * Shows the invite-reward screen: a ranked list in a RecyclerView, plus a bottom popup for sending
 * the invite through several share targets or opening a QR code page. InvitePresenter and
 * SharePresenter call back through the InviteView and ShareResultCallback methods. Each of those
 * methods only packs its data into a Message for the handler field, so list updates, toasts and
 * flags are applied on the handler's thread. initViews must run before any callback or click,
 * because it creates the adapter and both presenters that the handler and onClick use. The result
 * of the QQ storage-permission request also reaches the handler, through
 * onRequestPermissionsResult.
 */
package com.melvilor.reader.module.invite.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.Unbinder;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.melvilor.reader.R;
import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.bean.RankBean;
import com.melvilor.reader.fragment.BaseFragment;
import com.melvilor.reader.listener.ShareResultCallback;
import com.melvilor.reader.module.invite.adapter.InviteAdapter;
import com.melvilor.reader.module.invite.presenter.InvitePresenter;
import com.melvilor.reader.presenter.SharePresenter;
import com.melvilor.reader.util.IntentHelper;
import com.melvilor.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InviteFragment extends BaseFragment implements View.OnClickListener, ShareResultCallback, InviteView {
    private static final String TAG = "InviteFragment";
    /**
     * The codes the handler switches on; the values only need to be distinct from one another.
     */
    private final static int MSG_PERMISSION_DENIED = 0;
    private final static int MSG_PERMISSION_GRANTED = 1;
    private final static int MSG_RANK_LIST = 2;
    private final static int MSG_SHOW_MESSAGE = 3;
    private final static int MSG_LOADING_START = 4;
    private final static int MSG_LOADING_END = 5;
    private final static int MSG_SHOW_WARNING = 6;
    private final static int MSG_SHOW_INFO = 7;
    private final static int MSG_RESERVED = 8;
    private final static int MSG_ERROR = -8;

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.rv_invite)
    RecyclerView mRvInvite;

    private InviteAdapter adapter;
    Unbinder unbinder;
    /**
     * The fragment owns this one list instance: the handler refills it in place and passes it to
     * the adapter again, so the adapter always holds this same object.
     */
    private List<RankBean> rankList = new ArrayList<>();
    /**
     * Captured the first time the popup is built, then reused to dim the screen to alpha 0.5 and
     * restore it to 1.0.
     */
    private Window window;
    private WindowManager.LayoutParams windowParams;
    /**
     * Null until the first showSharePopup call, then kept and reused.
     */
    private PopupWindow sharePopup;
    /**
     * Set by the handler on MSG_LOADING_START and cleared on MSG_LOADING_END.
     */
    private boolean loading = false;
    /**
     * Set true after a QQ share that follows a granted permission, and false after a denial.
     */
    private boolean pendingQqShare = false;

    private InvitePresenter presenter;
    private SharePresenter shareHelper;

    @Override
    public int getLayoutId() {
        LogUtils.info(this.getClass().getName(), "getLayoutId");
        return R.layout.fragment_invite;
    }

    @Override
    protected void initViews(View view) {
        // The adapter receives this fragment and starts out bound to the empty rankList; rows
        // arrive later through showRankList.
        adapter = new InviteAdapter(getContext(), this);
        mRvInvite.setAdapter(adapter);
        mRvInvite.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setRankList(rankList);
        mIvBack.setVisibility(View.GONE);
        mTvTitle.setText("邀请奖励");
        presenter = new InvitePresenter(this);
        shareHelper = new SharePresenter(this);
        // The result comes back through showRankList, which refills rankList by way of the
        // handler.
        presenter.loadRankList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // adapter stays null until initViews has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Only a logged-in user fetches the invite code, and onClick will not open the share popup
        // until App holds a non-empty code.
        if (App.getInstance().isLogin()){
            presenter.loadInviteCode();
        }
    }


    @Override
    public void setupListeners(Bundle savedInstanceState) {
    }


    @Override
    public void showRankList(List<RankBean> rankBeans) {
        // Message.obtain reuses a pooled Message. Posting it, rather than touching the adapter
        // here, lets the presenter call this method from any thread.
        Message message = Message.obtain();
        message.what = MSG_RANK_LIST;
        message.obj = rankBeans;
        handler.sendMessage(message);
    }

    @Override
    public void showMessage(String message) {
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_MESSAGE;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void showLoading(String s) {
        // The text argument is ignored; only the loading flag changes.
        handler.sendEmptyMessage(MSG_LOADING_START);
    }

    @Override
    public void hideLoading(String s) {
        handler.sendEmptyMessage(MSG_LOADING_END);
    }

    @Override
    public void onShareSuccess(String message) {
    }

    @Override
    public void onShareFailed(String message) {
        Message msg = Message.obtain();
        msg.what = MSG_ERROR;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onShareReported(String message) {
        // A reported share is shown with showCustomToast, while the other share outcomes use plain
        // toasts.
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_WARNING;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onShareReportFailed(String message) {
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_INFO;
        msg.obj = message;
        handler.sendMessage(msg);
    }


    private void showSharePopup() {
        // Anchors the popup flush at the bottom of the fragment's root view, with no offset.
        final int startX = 0;
        final int startY = 0;
        // The popup and its row listeners are built once; later calls only dim the window and show
        // the popup again.
        if (null == sharePopup) {
            View contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.popup_share, null);

            contentView.findViewById(R.id.ll_moments).setOnClickListener(this);
            contentView.findViewById(R.id.ll_wechat).setOnClickListener(this);
            contentView.findViewById(R.id.ll_qq).setOnClickListener(this);
            contentView.findViewById(R.id.ll_qrcode).setOnClickListener(this);
            contentView.findViewById(R.id.ll_sms).setOnClickListener(this);
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);

            sharePopup = new PopupWindow(this.getContext());
            sharePopup.setContentView(contentView);
            sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
            sharePopup.setBackgroundDrawable(null);

            window = this.getActivity().getWindow();
            windowParams = window.getAttributes();

            sharePopup.setAnimationStyle(R.style.anim_menu_bottombar);

            // Every dismissal, including the dismiss() calls in onClick, restores full opacity to
            // the activity window.
            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    windowParams.alpha = 1.0f;
                    window.setAttributes(windowParams);
                }
            });
        }

        // Dims the host activity to half opacity while the popup is up.
        windowParams.alpha = 0.5f;
        window.setAttributes(windowParams);

        sharePopup.showAtLocation(this.getView(), Gravity.BOTTOM, startX, startY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.info(TAG, "onRequestPermissionsResult");
        // Only request code 123 is handled here; any other code goes only to the superclass.
        if (requestCode == 123) {
            boolean isGranted = true;
            // The loop stops at the first denial, so exactly one message is posted. For example,
            // results [GRANTED, DENIED] post MSG_PERMISSION_DENIED at index 1. An empty
            // permissions array leaves isGranted true and posts MSG_PERMISSION_GRANTED.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isGranted = false;
                    handler.sendEmptyMessage(MSG_PERMISSION_DENIED);
                    break;
                }
            }
            if (isGranted) {
                handler.sendEmptyMessage(MSG_PERMISSION_GRANTED);
            }
        }
    }

    @Override
    public void onClick(View v) {
        LogUtils.info(TAG, "点击了按钮");
        // The six popup rows are wired in showSharePopup; iv_invite and tv_payout_rule clicks come
        // from views outside the popup.
        switch (v.getId()) {
            case R.id.iv_invite://邀请
                // There are three outcomes: not logged in; logged in but the code not yet fetched
                // (see onStart); or the popup is shown.
                if (!app.isLogin()){
                    showToast("请先登录");
                }else {
                    if (TextUtils.isEmpty(App.getInstance().getInviteCode())) {
                        showToast("正在获取邀请码,请稍后");
                    } else {
                        showSharePopup();
                    }
                }
                break;
            case R.id.tv_payout_rule:
                // Starts the web view activity by its class name and passes the rule page in the
                // "URL" extra.
                IntentHelper.startActivityWithStringExtra(getContext(), "com.melvilor.reader.activity.WebViewWithShareWxActivity", "URL", AppConstants.REWARD_RULE_URL);
                LogUtils.info("奖励规则", AppConstants.REWARD_RULE_URL);
                break;
            case R.id.ll_qq:
                // If the check fails, no share happens here. The grant branch of
                // onRequestPermissionsResult shares to QQ later through MSG_PERMISSION_GRANTED.
                if (shareHelper.checkStoragePermission(this)) {
                    shareHelper.shareImage(SHARE_MEDIA.QQ, getActivity());
                } else {
                    LogUtils.info(TAG, "权限请求不全");
                }
                // These rows exist only inside the popup, so sharePopup is already built on these
                // paths; tv_cancel still checks for null.
                sharePopup.dismiss();
                break;
            case R.id.ll_moments:
                shareHelper.shareImage(SHARE_MEDIA.WEIXIN_CIRCLE, getActivity());
                sharePopup.dismiss();
                break;
            case R.id.ll_wechat:
                // The reminder toast appears only when share mode is 0 and the share reward is
                // enabled; the share itself happens either way.
                if (App.getInstance().getShareMode() == 0 && App.getInstance().isShareRewardEnabled()) {
                    showToast("微信分享完需点“返回乐头条才能领取奖励");
                }
                shareHelper.shareImage(SHARE_MEDIA.WEIXIN, getActivity());
                sharePopup.dismiss();
                break;
            case R.id.ll_qrcode:
                presenter.openQrcodeActivity(getContext());
                sharePopup.dismiss();
                break;
            case R.id.ll_sms:
                shareHelper.shareImage(SHARE_MEDIA.SINA, getActivity());
                sharePopup.dismiss();
                break;
            case R.id.tv_cancel:
                if (null != sharePopup) {
                    sharePopup.dismiss();
                }
                break;
        }
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the
     * fragment. All posted callbacks therefore run there, in the order they were sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PERMISSION_DENIED:
                    // On denial the user is sent to the app settings screen, and the pending-share
                    // flag is cleared.
                    showToast("QQ分享需要存储卡权限，请去权限管理页面开启");
                    shareHelper.openAppSettings(getContext());
                    pendingQqShare = false;
                    break;
                case MSG_PERMISSION_GRANTED:
                    shareHelper.shareImage(SHARE_MEDIA.QQ, getActivity());
                    pendingQqShare = true;
                    break;
                case MSG_RANK_LIST:
                    // A null payload leaves the previous rows in place. The cast assumes that the
                    // presenter sent a collection of RankBean.
                    if (null != msg.obj) {
                        rankList.clear();
                        rankList.addAll((Collection<RankBean>) msg.obj);
                        adapter.setRankList(rankList);
                    }
                    break;
                case MSG_SHOW_MESSAGE:
                    // There is no break, so control falls into default and leaves the switch; the
                    // cases listed after default are not reached from here.
                    showToast((String) msg.obj);
                default:
                    break;
                case MSG_LOADING_START:
                    loading = true;
                    break;
                case MSG_LOADING_END:
                    loading = false;
                    break;
                case MSG_SHOW_WARNING:
                    showCustomToast((String) msg.obj);
                    break;
                case MSG_ERROR:
                    showToast((String) msg.obj);
                    break;
                case MSG_SHOW_INFO:
                    showToast((String) msg.obj);
                    break;
            }
        }
    };
}
