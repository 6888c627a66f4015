/*
 * Shows an income summary screen: a tabbed pager with one page per title, plus the balance, coin
 * count and a scaled rate read from the app object during setup. Tapping the rate text or its icon
 * opens a small popup above the icon. The popup window and its position are created on the first
 * tap and reused on later taps.
 */
package com.melvilor.reader.module.mine.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.melvilor.reader.R;
import com.melvilor.reader.activity.BaseActivity;
import com.melvilor.reader.module.mine.adapter.IncomeDetailPagerAdapter;

import java.text.DecimalFormat;

/**
 * 我的收益明细页面
 */
public class IncomeDetailActivity extends BaseActivity {

    @BindView(R.id.vp)
    ViewPager mVp;
    @BindView(R.id.tl)
    TabLayout mTl;
    @BindView(R.id.tv_money)
    TextView mTvMoney;
    @BindView(R.id.tv_coin)
    TextView mTvCoin;
    @BindView(R.id.tv_rate)
    TextView mTvRate;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_coin_hint)
    TextView mTvCoinHint;
    @BindView(R.id.tv_rate_hint)
    TextView mTvRateHint;
    @BindView(R.id.iv_rate)
    ImageView mIvRate;

    private static final String TAG = "IncomeDetailActivity";
    /**
     * Gives the tab titles in order, and the pager adapter receives this same array.
     */
    private String[] tabTitles = {"金币", "零钱", "提现"};
    private PopupWindow popupWindow;
    private View ratePopupView;
    private int popupX;
    private int popupY;


    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_income_detail;
    }

    @Override
    public void initView() {
        mTl.setTabMode(TabLayout.MODE_FIXED);
        mVp.setAdapter(new IncomeDetailPagerAdapter(getSupportFragmentManager(), tabTitles));
        // Builds the tabs from the adapter already set on the pager.
        mTl.setupWithViewPager(mVp);
        mToolbar.setTitle("收入明细");
        setSupportActionBar(mToolbar);
        mTvMoney.setText(app.getBalance() + "");
        mTvCoin.setText(app.getCoin() + "");
        // The stored rate string is multiplied by 1000 and shown with two decimals, so "0.0125"
        // becomes 12.5 and shows as "12.50". A null or empty rate shows "0.00", and text that is
        // not a number makes parseDouble throw.
        double rate = 0;
        if (!TextUtils.isEmpty(app.getRate()))
            rate = Double.parseDouble(app.getRate()) * 1000;
        DecimalFormat df = new DecimalFormat("##0.00");
        mTvRate.setText(df.format(rate));
    }

    @Override
    public void initListener() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.finishCurrentActivity();
            }
        });
        mTvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatePopup();
            }
        });
        mIvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatePopup();
            }
        });
    }

    private void showRatePopup() {
        // The view, window and coordinates are built only on the first call. If the icon moves
        // later, the popup still opens at the first position.
        if (popupWindow == null) {
            ratePopupView = LayoutInflater.from(this).inflate(R.layout.layout_rate_popup, null);
            // UNSPECIFIED specs let the view report its natural size, which becomes the popup's
            // fixed width and height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            ratePopupView.measure(widthSpec, heightSpec);
            // The last argument makes the window focusable.
            popupWindow = new PopupWindow(ratePopupView, ratePopupView.getMeasuredWidth(), ratePopupView.getMeasuredHeight(), true);
            popupWindow.setBackgroundDrawable(null);

            // Place the popup above the rate icon
            int[] location = new int[2];
            mIvRate.getLocationInWindow(location);
            float iconWidth = mIvRate.getWidth();
            float iconHeight = mIvRate.getHeight();
            float popWidth = ratePopupView.getMeasuredWidth();
            float popHeight = ratePopupView.getMeasuredHeight();
            // For example, an icon at x 500 that is 40 wide with a popup 300 wide gives 40 * 3.8 /
            // 2 = 76, so x = 500 - (300 - 76) = 276. An icon at y 200 with a popup 100 high gives
            // y = 200 - 100 - 8 = 92.
            popupX = (int) (location[0] - (popWidth - iconWidth * 3.8 / 2));
            popupY = (int) (location[1] - popHeight - 8.0F);
        }
        // The coordinates come from getLocationInWindow and are applied with no gravity against
        // the decor view, so they are used as window offsets.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, popupX, popupY);
    }


}
