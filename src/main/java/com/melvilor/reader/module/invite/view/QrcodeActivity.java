/*
 * Displays the invite QR code in an ImageView under a toolbar titled for invite rewards. initView
 * asks QrcodePresenter to build the code from App's current invite code. The presenter answers
 * through showQrcode or showQrcodeError. The delivered bitmap is also kept in a field so that
 * onDestroy can recycle it.
 */
package com.melvilor.reader.module.invite.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.melvilor.reader.R;
import com.melvilor.reader.activity.BaseActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.module.invite.presenter.QrcodePresenter;

/**
 * Shows the invite QR code. Results from QrcodePresenter are posted to handler before the image view
 * is touched.
 */
public class QrcodeActivity extends BaseActivity implements QrcodeView {
    private QrcodePresenter presenter;
    /**
     * Instance constants; the values only need to differ within the handler's switch.
     */
    private final int MSG_SHOW_QRCODE = 0;
    private final int MSG_SHOW_ERROR = 1;
    private Bitmap qrcodeBitmap;
    @BindView(R.id.iv_qrcode)
    ImageView mIvQrcode;

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_qrcode;
    }

    @Override
    public void initView() {
        presenter = new QrcodePresenter(this);
        presenter.createQrCode(this, App.getInstance().getInviteCode());
        toolbar.setTitle("邀请奖励");
        setSupportActionBar(toolbar);
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation finishes the screen through App rather than calling finish()
                // here.
                App.getInstance().finishCurrentActivity();
            }
        });
    }

    @Override
    public void showQrcode(Bitmap qrcode) {
        // Kept in a field as well as sent in the message, so onDestroy can free it whether or not
        // the message was handled.
        this.qrcodeBitmap = qrcode;
        Message message = Message.obtain();
        message.what = MSG_SHOW_QRCODE;
        message.obj = qrcodeBitmap;
        handler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null!=qrcodeBitmap){
            // Recycling frees the bitmap's pixels; after this it must not be drawn again.
            qrcodeBitmap.recycle();
        }
    }

    @Override
    public void showQrcodeError() {
        handler.sendEmptyMessage(MSG_SHOW_ERROR);
    }

    /**
     * Bound to the looper of the constructing thread, so the image view is only set there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SHOW_QRCODE:
                        mIvQrcode.setImageBitmap((Bitmap) msg.obj);
                    break;
                case MSG_SHOW_ERROR:
                    // The error toast falls through to default, which only breaks.
                    toast("生成二维码失败，请选择其他方式邀请");
                default:
                    break;
            }
        }
    };
}
