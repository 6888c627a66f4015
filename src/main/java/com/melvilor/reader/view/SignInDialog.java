/*
 * Shows the sign-in result in a dialog without a title bar. setSuccess picks the title and star
 * icon, and setMessage sets the body text. The close image and all three buttons send their clicks
 * to a single listener, which tells them apart by the clicked view.
 */
package com.melvilor.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.reader.R;

/**
 * 签到结果对话框：关闭、分享、去看新闻、邀请好友的点击交给 SignInDialogListener
 */
public class SignInDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the clicked view, whose id can be compared with the four clickable ids.
     */
    public interface SignInDialogListener {
        void onClick(View view);
    }

    /**
     * Stays null until setListener is called; clicks before then are ignored.
     */
    private SignInDialogListener listener = null;
    private ImageView stateImage;
    private TextView titleText;
    private TextView messageText;

    public SignInDialog(Context context) {
        super(context);
        // Must run before setContentView, after which window features can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sign_in);
        stateImage = (ImageView) findViewById(R.id.image_sigIn_state);
        titleText = (TextView) findViewById(R.id.txt_sigIn_title);
        messageText = (TextView) findViewById(R.id.txt_sigIn_message);
        ImageView cancelImage = (ImageView) findViewById(R.id.image_sigIn_cancel);
        Button shareButton = (Button) findViewById(R.id.btn_share_app);
        Button readButton = (Button) findViewById(R.id.btn_read_news);
        Button inviteButton = (Button) findViewById(R.id.btn_invite_your_friends);
        // The dialog handles every click only by forwarding it. It does not dismiss itself, even
        // for the close image, so closing is left to the listener.
        cancelImage.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
    }

    public void setListener(SignInDialogListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    /**
     * true: 签到成功；false: 今日已签到
     */
    public void setSuccess(boolean success) {
        // The star icons come from the platform's drawables: filled for a successful sign-in,
        // outlined for already signed in today.
        if (success) {
            titleText.setText("签到成功");
            stateImage.setImageResource(android.R.drawable.star_big_on);
        } else {
            titleText.setText("今日已签到");
            stateImage.setImageResource(android.R.drawable.star_big_off);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
