/*
 * Connects the password-change screen's views to the fields of its activity. The constructor looks
 * up six views in the given root view and stores them in the target, and unbind clears those same
 * fields and drops the target. Binding must happen after the layout exists, and unbind may run
 * only once.
 */
package com.melvilor.reader.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

public class AlterPasswordActivity_ViewBinding<T extends AlterPasswordActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AlterPasswordActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.txt_alter_getVertify_message = Utils.findRequiredViewAsType(source, R.id.txt_alter_getVertify_message, "field 'txt_alter_getVertify_message'", TextView.class);
    target.btn_alter_password = Utils.findRequiredViewAsType(source, R.id.btn_alter_password, "field 'btn_alter_password'", Button.class);
    target.et_alter_password = Utils.findRequiredViewAsType(source, R.id.et_alter_password, "field 'et_alter_password'", EditText.class);
    // The phone field is bound from the et_alter_phonenumber id and image_read from
    // image_isPassword_read, so renaming an id means changing its lookup here. A missing view, or
    // one of a different type, fails at this point rather than later.
    target.et_alter_phone = Utils.findRequiredViewAsType(source, R.id.et_alter_phonenumber, "field 'et_alter_phone'", EditText.class);
    target.image_read = Utils.findRequiredViewAsType(source, R.id.image_isPassword_read, "field 'image_read'", ImageView.class);
    target.et_alter_vertify = Utils.findRequiredViewAsType(source, R.id.et_alter_vertify, "field 'et_alter_vertify'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txt_alter_getVertify_message = null;
    target.btn_alter_password = null;
    target.et_alter_password = null;
    target.et_alter_phone = null;
    target.image_read = null;
    target.et_alter_vertify = null;

    this.target = null;
  }
}
