/*
 * Binds three clickable rows of a PayoutActivity layout to its fields and routes their clicks to
 * the activity's onClick. The constructor looks up each row by id, stores it on the target, keeps
 * its own reference to it and installs a listener. unbind undoes all of that, and it can succeed
 * only once.
 */
package com.melvilor.reader.module.mine.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

public class PayoutActivity_ViewBinding<T extends PayoutActivity> implements Unbinder {
    protected T target;

    /**
     * These are the binder's own references to the rows, so unbind can detach their listeners
     * after the target's fields are nulled.
     */
    private View viewAlipay;
    private View viewQb;
    private View viewPhone;

    @UiThread
    public PayoutActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // This fails if ll_alipay is absent from the source layout. The description string names
        // the field and the method in that error.
        view = Utils.findRequiredView(source, R.id.ll_alipay, "field 'mLlAlipay' and method 'onClick'");
        target.mLlAlipay = Utils.castView(view, R.id.ll_alipay, "field 'mLlAlipay'", LinearLayout.class);
        viewAlipay = view;
        // ButterKnife's debouncing listener ignores rapid repeat clicks. All three rows call the
        // same target.onClick and pass in the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_qb, "field 'mLlQb' and method 'onClick'");
        target.mLlQb = Utils.castView(view, R.id.ll_qb, "field 'mLlQb'", LinearLayout.class);
        viewQb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_phone, "field 'mLlPhone' and method 'onClick'");
        target.mLlPhone = Utils.castView(view, R.id.ll_phone, "field 'mLlPhone'", LinearLayout.class);
        viewPhone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // After the first unbind the target is null, so a second call throws instead of touching
        // released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLlAlipay = null;
        target.mLlQb = null;
        target.mLlPhone = null;

        // Listeners are removed before the references are dropped, so the rows stop holding the
        // anonymous listeners, which capture the target.
        viewAlipay.setOnClickListener(null);
        viewAlipay = null;
        viewQb.setOnClickListener(null);
        viewQb = null;
        viewPhone.setOnClickListener(null);
        viewPhone = null;

        this.target = null;
    }
}
