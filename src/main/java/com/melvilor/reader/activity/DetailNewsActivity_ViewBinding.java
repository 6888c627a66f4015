/*
 * Binds four views from a DetailNewsActivity layout to its fields and releases them again. The
 * constructor finds each view by id inside source and casts it to the field's type. unbind sets
 * the same fields to null and then forgets the target.
 */
package com.melvilor.reader.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvilor.reader.R;
import com.melvilor.reader.view.NestedWebView;

public class DetailNewsActivity_ViewBinding<T extends DetailNewsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DetailNewsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the id is not found in source.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", NestedWebView.class);
    target.layout_remind = Utils.findRequiredViewAsType(source, R.id.layout_remind_user_content, "field 'layout_remind'", LinearLayout.class);
    target.image_close = Utils.findRequiredViewAsType(source, R.id.image_remind_close, "field 'image_close'", ImageView.class);
    target.image_go_login = Utils.findRequiredViewAsType(source, R.id.image_remind_go_to_login, "field 'image_go_login'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first unbind clears this.target, so any second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.layout_remind = null;
    target.image_close = null;
    target.image_go_login = null;

    this.target = null;
  }
}
