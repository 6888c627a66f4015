/*
 * Binds the task screen's RecyclerView to TasksActivity.mRv and clears it again on unbind, which
 * can succeed only once.
 */
package com.melvilor.reader.module.mine.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

public class TasksActivity_ViewBinding<T extends TasksActivity> implements Unbinder {
    protected T target;

    @UiThread
    public TasksActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // After the first unbind the target is null, so a second call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRv = null;

        this.target = null;
    }
}
