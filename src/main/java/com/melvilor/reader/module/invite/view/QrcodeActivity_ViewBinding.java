/*
 * Binds QrcodeActivity's single image field from the inflated layout and clears it on unbind. The
 * constructor fails if iv_qrcode is missing or is not an ImageView.
 */
package com.melvilor.reader.module.invite.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvilor.reader.R;

public class QrcodeActivity_ViewBinding<T extends QrcodeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public QrcodeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mIvQrcode = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'mIvQrcode'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvQrcode = null;

    this.target = null;
  }
}
