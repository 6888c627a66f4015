/*
 * Binds the six login-screen views to LoginActivity's fields and releases them again. The
 * constructor finds each view by id in source and casts it to the field's type, raising an error
 * that names the field if one is missing. unbind nulls all six fields and then the target, and a
 * second call throws because the target is already null.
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

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.image_login_isPassword_read = Utils.findRequiredViewAsType(source, R.id.image_login_isPassword_read, "field 'image_login_isPassword_read'", ImageView.class);
    target.btn_login = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btn_login'", Button.class);
    target.btn_register = Utils.findRequiredViewAsType(source, R.id.btn_register, "field 'btn_register'", Button.class);
    target.et_login_password = Utils.findRequiredViewAsType(source, R.id.et_login_password, "field 'et_login_password'", EditText.class);
    // The layout id et_login_phonenumber fills the field et_login_phone; the quoted text uses the
    // field's name, not the id.
    target.et_login_phone = Utils.findRequiredViewAsType(source, R.id.et_login_phonenumber, "field 'et_login_phone'", EditText.class);
    target.txt_forget_password = Utils.findRequiredViewAsType(source, R.id.txt_forget_password, "field 'txt_forget_password'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image_login_isPassword_read = null;
    target.btn_login = null;
    target.btn_register = null;
    target.et_login_password = null;
    target.et_login_phone = null;
    target.txt_forget_password = null;

    // The target is cleared last, and it is what the null check tests on any later call.
    this.target = null;
  }
}
