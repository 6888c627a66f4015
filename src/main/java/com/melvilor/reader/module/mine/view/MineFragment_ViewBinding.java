/*
 * Connects MineFragment's @BindView fields and @OnClick method to the views of an inflated layout,
 * and undoes that in unbind. The constructor looks up each required ID under source, casts it to
 * the field's type and assigns it directly into the target's package-private fields. The four
 * clickable views also get a listener that forwards to target.onClick. Those four views are kept
 * so that unbind can detach their listeners.
 */
package com.melvilor.reader.module.mine.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

public class MineFragment_ViewBinding<T extends MineFragment> implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listeners.
   */
  private View rlMoneyView;
  private View llTasksView;
  private View llIncomeDetailView;
  private View llPayoutView;

  @UiThread
  public MineFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is missing under source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.rl_money, "field 'mRlMoney' and method 'onClick'");
    target.mRlMoney = Utils.castView(view, R.id.rl_money, "field 'mRlMoney'", RelativeLayout.class);
    rlMoneyView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled. Other clicks go to the same onClick, which switches on the view ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without click handling are looked up and cast in a single call.
    target.mIvTips = Utils.findRequiredViewAsType(source, R.id.iv_tips, "field 'mIvTips'", ImageView.class);
    target.mLlHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'mLlHeader'", LinearLayout.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mIvTouxiang = Utils.findRequiredViewAsType(source, R.id.iv_touxiang, "field 'mIvTouxiang'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_tasks, "field 'mLlTasks' and method 'onClick'");
    target.mLlTasks = Utils.castView(view, R.id.ll_tasks, "field 'mLlTasks'", LinearLayout.class);
    llTasksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_income_detail, "field 'mLlIncomeDetail' and method 'onClick'");
    target.mLlIncomeDetail = Utils.castView(view, R.id.ll_income_detail, "field 'mLlIncomeDetail'", LinearLayout.class);
    llIncomeDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_payout, "field 'mLlPayout' and method 'onClick'");
    target.mLlPayout = Utils.castView(view, R.id.ll_payout, "field 'mLlPayout'", LinearLayout.class);
    llPayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txt_today_tudi = Utils.findRequiredViewAsType(source, R.id.txt_today_tudi, "field 'txt_today_tudi'", TextView.class);
    target.txt_user_money = Utils.findRequiredViewAsType(source, R.id.txt_user_money, "field 'txt_user_money'", TextView.class);
    target.txt_user_coins = Utils.findRequiredViewAsType(source, R.id.txt_user_coins, "field 'txt_user_coins'", TextView.class);
    target.txt_remind_login = Utils.findRequiredViewAsType(source, R.id.txt_touxiang_remind, "field 'txt_remind_login'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the fragment drop its views; it must not use them until it is bound
    // again.
    target.mRlMoney = null;
    target.mIvTips = null;
    target.mLlHeader = null;
    target.mRv = null;
    target.mIvTouxiang = null;
    target.mLlTasks = null;
    target.mLlIncomeDetail = null;
    target.mLlPayout = null;
    target.txt_today_tudi = null;
    target.txt_user_money = null;
    target.txt_user_coins = null;
    target.txt_remind_login = null;

    // Listeners are removed too, because they hold the target and would otherwise keep it
    // reachable from the views.
    rlMoneyView.setOnClickListener(null);
    rlMoneyView = null;
    llTasksView.setOnClickListener(null);
    llTasksView = null;
    llIncomeDetailView.setOnClickListener(null);
    llIncomeDetailView = null;
    llPayoutView.setOnClickListener(null);
    llPayoutView = null;

    this.target = null;
  }
}
