/*
 * Callback pair for the QR presenter: one method delivers the generated bitmap, and the other
 * reports that generation failed.
 */
package com.melvilor.reader.module.invite.view;

import android.graphics.Bitmap;

public interface QrcodeView {
    void showQrcode(Bitmap qrcode);
    void showQrcodeError();
}
