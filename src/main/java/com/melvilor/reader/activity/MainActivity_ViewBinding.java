/*
 * Binds MainActivity's annotated view fields: the constructor looks up each view in the given root
 * by id, checks its type and assigns it, and unbind sets every field back to null. The id-to-field
 * pairs must match the @BindView annotations on the activity, and each string names its field for
 * failure messages.
 */
package com.melvilor.reader.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

/**
 * Generic over T, so a subclass of MainActivity can be bound by the same code.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent from the layout or the view has
    // another type, so one bad id stops the whole binding.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fragment_content, "field 'frameLayout'", FrameLayout.class);
    target.layout_news = Utils.findRequiredViewAsType(source, R.id.layout_news, "field 'layout_news'", LinearLayout.class);
    target.layout_invite = Utils.findRequiredViewAsType(source, R.id.layout_invite, "field 'layout_invite'", LinearLayout.class);
    target.layout_mine = Utils.findRequiredViewAsType(source, R.id.layout_mine, "field 'layout_mine'", LinearLayout.class);
    target.image_news = Utils.findRequiredViewAsType(source, R.id.image_news, "field 'image_news'", ImageView.class);
    target.layout_remind = Utils.findRequiredViewAsType(source, R.id.layout_remind_user_content, "field 'layout_remind'", LinearLayout.class);
    target.image_remind_close = Utils.findRequiredViewAsType(source, R.id.image_remind_close, "field 'image_remind_close'", ImageView.class);
    target.image_go_to_login = Utils.findRequiredViewAsType(source, R.id.image_remind_go_to_login, "field 'image_go_to_login'", ImageView.class);
    target.layout_toolBar = Utils.findRequiredViewAsType(source, R.id.layout_toolBar, "field 'layout_toolBar'", RelativeLayout.class);
    target.txt_news_content = Utils.findRequiredViewAsType(source, R.id.txt_news_content, "field 'txt_news_content'", TextView.class);
    target.txt_today_code = Utils.findRequiredViewAsType(source, R.id.txt_today_code, "field 'txt_today_code'", TextView.class);
    target.image_user_income = Utils.findRequiredViewAsType(source, R.id.image_user_details_income, "field 'image_user_income'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.frameLayout = null;
    target.layout_news = null;
    target.layout_invite = null;
    target.layout_mine = null;
    target.image_news = null;
    target.layout_remind = null;
    target.image_remind_close = null;
    target.image_go_to_login = null;
    target.layout_toolBar = null;
    target.txt_news_content = null;
    target.txt_today_code = null;
    target.image_user_income = null;

    // Dropping the reference marks the binding cleared and stops it from holding the activity.
    this.target = null;
  }
}
