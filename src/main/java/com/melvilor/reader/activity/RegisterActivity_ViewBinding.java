/*
 * Connects RegisterActivity's annotated view fields to the inflated layout and releases them
 * again. The constructor looks up each of the eight views by id in source and casts it to the
 * field's type; Butter Knife's findRequiredViewAsType throws if a view is missing or of another
 * type. unbind nulls every field and then the target, so a second call throws
 * IllegalStateException.
 */
package com.melvilor.reader.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

/**
 * Generic over T so that the same binding serves RegisterActivity and any subclass of it.
 */
public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RegisterActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted description names the field in the error message when a lookup fails.
    target.et_register_phone = Utils.findRequiredViewAsType(source, R.id.et_register_phonenumber, "field 'et_register_phone'", EditText.class);
    target.et_register_password = Utils.findRequiredViewAsType(source, R.id.et_register_password, "field 'et_register_password'", EditText.class);
    target.et_register_vertify = Utils.findRequiredViewAsType(source, R.id.et_register_vertify, "field 'et_register_vertify'", EditText.class);
    target.txt_getVertify = Utils.findRequiredViewAsType(source, R.id.txt_getVertify_message, "field 'txt_getVertify'", TextView.class);
    target.image_isRead = Utils.findRequiredViewAsType(source, R.id.image_isPassword_read, "field 'image_isRead'", ImageView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox_read, "field 'checkBox'", CheckBox.class);
    target.btn_register = Utils.findRequiredViewAsType(source, R.id.btn_register, "field 'btn_register'", Button.class);
    target.txt_needRead_content = Utils.findRequiredViewAsType(source, R.id.txt_register_needRead_content, "field 'txt_needRead_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.et_register_phone = null;
    target.et_register_password = null;
    target.et_register_vertify = null;
    target.txt_getVertify = null;
    target.image_isRead = null;
    target.checkBox = null;
    target.btn_register = null;
    target.txt_needRead_content = null;

    this.target = null;
  }
}
