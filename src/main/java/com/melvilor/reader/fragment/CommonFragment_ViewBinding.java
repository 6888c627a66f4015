/*
 * Fills the RecyclerView and SwipeRefreshLayout fields of CommonFragment by id from a source view
 * and clears them on unbind. Unbinding also drops the target, so a second unbind throws.
 */
package com.melvilor.reader.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

public class CommonFragment_ViewBinding<T extends CommonFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CommonFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or wrong view type throws here, with the field description in the exception
    // message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycleView_news, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_news_message, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

	@Override
	@CallSuper public void unbind() {
		T target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}

		// Clearing the fields stops the fragment from holding the destroyed views; handler code
		// that runs after this would find them null.
		target.recyclerView = null;
		target.swipeRefreshLayout = null;

		this.target = null;
	}
}
