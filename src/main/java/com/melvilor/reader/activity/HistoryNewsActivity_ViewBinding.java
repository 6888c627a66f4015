/*
 * Binds the history list of a HistoryNewsActivity. The constructor looks up the RecyclerView by id
 * in source and stores it in the target's field. unbind nulls that field and forgets the target,
 * so a second unbind throws.
 */
package com.melvilor.reader.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

public class HistoryNewsActivity_ViewBinding<T extends HistoryNewsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HistoryNewsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycleView_history_news, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
