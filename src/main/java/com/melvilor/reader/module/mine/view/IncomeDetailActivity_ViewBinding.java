/*
 * Binds nine views of the income summary layout into IncomeDetailActivity's fields, and nulls all
 * of them on unbind.
 */
package com.melvilor.reader.module.mine.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

public class IncomeDetailActivity_ViewBinding<T extends IncomeDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public IncomeDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not the expected
    // class. A layout that lacks, for example, tv_rate_hint fails here during binding rather than
    // later on first use, and the error message names the field.
    target.mVp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mVp'", ViewPager.class);
    target.mTvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'mTvMoney'", TextView.class);
    target.mTvCoin = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'mTvCoin'", TextView.class);
    target.mTvRate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'mTvRate'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTvCoinHint = Utils.findRequiredViewAsType(source, R.id.tv_coin_hint, "field 'mTvCoinHint'", TextView.class);
    target.mTvRateHint = Utils.findRequiredViewAsType(source, R.id.tv_rate_hint, "field 'mTvRateHint'", TextView.class);
    target.mIvRate = Utils.findRequiredViewAsType(source, R.id.iv_rate, "field 'mIvRate'", ImageView.class);
    target.mTl = Utils.findRequiredViewAsType(source, R.id.tl, "field 'mTl'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared before the fields, so a repeated unbind throws IllegalStateException at
    // once and never nulls the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity holds no references to these views, and any later use of a bound
    // field sees null.
    target.mVp = null;
    target.mTvMoney = null;
    target.mTvCoin = null;
    target.mTvRate = null;
    target.mToolbar = null;
    target.mTvCoinHint = null;
    target.mTvRateHint = null;
    target.mIvRate = null;
    target.mTl = null;
  }
}
