/*
 * Builds the invite QR code bitmap on a new background thread and hands the bitmap, or an error,
 * to QrcodeView.
 */
package com.melvilor.reader.module.invite.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melvilor.reader.R;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.module.invite.view.QrcodeView;
import com.melvilor.reader.util.QrCodeHelper;

import java.util.Random;

public class QrcodePresenter {

    private QrcodeView view;

    public QrcodePresenter(QrcodeView view) {
        this.view = view;
    }

    public void createQrCode(final Context context, final String inviteCode) {
        String source = AppConstants.SHARE_URL_PREFIX + AppConstants.SHARE_URL_SUFFIX;

        Random random = new Random();
        final int logoId = random.nextInt(251) + 50;

        // Bitmap decoding and QR encoding run off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

                // the QR code encodes the invite code itself
                final Bitmap qrCode = QrCodeHelper.createQrCode(context, inviteCode, 800, 800, null);

                // A null bitmap from the encoder is reported through showQrcodeError.
                if (qrCode != null) {
                    // showQrcode and showQrcodeError are both called on this worker thread, not
                    // the main thread.
                    view.showQrcode(qrCode);
                } else view.showQrcodeError();
            }
        }).start();

    }
}
