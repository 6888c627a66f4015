/*
 * Connects the payout form's views to the fields of a PayoutDetailActivity and wires the payout
 * button to its onClick. The constructor looks up each view by id and checks its type, failing if
 * one is missing or mismatched. Only the button gets a listener, and the binder keeps its own
 * handle on it. unbind clears every field, detaches that listener and forgets the target, and it
 * can succeed only once.
 */
package com.melvilor.reader.module.mine.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

public class PayoutDetailActivity_ViewBinding<T extends PayoutDetailActivity> implements Unbinder {
    protected T target;

    /**
     * This is kept apart from target.mTvPayout so unbind can still remove the listener after that
     * field is nulled.
     */
    private View viewPayout;

    @UiThread
    public PayoutDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType both finds and type-checks the view. The description string is
        // what the error shows when the id is missing or the view has another type.
        target.mTvPhoneTitle = Utils.findRequiredViewAsType(source, R.id.tv_phone_title, "field 'mTvPhoneTitle'", TextView.class);
        target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", EditText.class);
        target.mLlPhone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'mLlPhone'", LinearLayout.class);
        target.mTvAccountTitle = Utils.findRequiredViewAsType(source, R.id.tv_account_title, "field 'mTvAccountTitle'", TextView.class);
        target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'mEtAccount'", EditText.class);
        target.mLlAccount = Utils.findRequiredViewAsType(source, R.id.ll_account, "field 'mLlAccount'", LinearLayout.class);
        target.mTvNameTitle = Utils.findRequiredViewAsType(source, R.id.tv_name_title, "field 'mTvNameTitle'", TextView.class);
        target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
        target.mLlName = Utils.findRequiredViewAsType(source, R.id.ll_name, "field 'mLlName'", LinearLayout.class);
        target.mEtQq = Utils.findRequiredViewAsType(source, R.id.et_qq, "field 'mEtQq'", EditText.class);
        target.mLlQq = Utils.findRequiredViewAsType(source, R.id.ll_qq, "field 'mLlQq'", LinearLayout.class);
        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
        // The button is fetched as a plain View because it serves both the field and the listener.
        // castView then checks that it is a TextView.
        view = Utils.findRequiredView(source, R.id.tv_payout, "field 'mTvPayout' and method 'onClick'");
        target.mTvPayout = Utils.castView(view, R.id.tv_payout, "field 'mTvPayout'", TextView.class);
        viewPayout = view;
        // The listener is debounced, so quick repeated taps do not reach onClick again right away.
        // The view is passed through so onClick can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // After the first unbind the target is null, so a repeat call throws instead of touching
        // released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvPhoneTitle = null;
        target.mEtPhone = null;
        target.mLlPhone = null;
        target.mTvAccountTitle = null;
        target.mEtAccount = null;
        target.mLlAccount = null;
        target.mTvNameTitle = null;
        target.mEtName = null;
        target.mLlName = null;
        target.mEtQq = null;
        target.mLlQq = null;
        target.mRv = null;
        target.mTvPayout = null;
        target.mTvBalance = null;

        // Detaching the listener removes the anonymous listener, which holds the target, from the
        // button.
        viewPayout.setOnClickListener(null);
        viewPayout = null;

        // Clearing target last marks the binding as spent for the check at the top.
        this.target = null;
    }
}
