/*
 * Binds InviteFragment's three view fields from an inflated layout and clears them again. The
 * constructor looks up each id in source and assigns the view to target. unbind nulls those fields
 * and drops target.
 */
package com.melvilor.reader.module.invite.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

public class InviteFragment_ViewBinding<T extends InviteFragment> implements Unbinder {
  protected T target;

  @UiThread
  public InviteFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has a different class, rather
    // than leaving the field null.
    target.mRvInvite = Utils.findRequiredViewAsType(source, R.id.rv_invite, "field 'mRvInvite'", RecyclerView.class);
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvInvite = null;
    target.mIvBack = null;
    target.mTvTitle = null;

    this.target = null;
  }
}
