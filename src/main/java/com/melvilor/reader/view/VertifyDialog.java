/*
 * Shows a code and an input field in a dialog without a title bar. The owner sets the code, reads
 * what was typed through getInput, and reacts to the refresh, cancel and confirm clicks through
 * one listener.
 */
package com.melvilor.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.reader.R;

/**
 * 图形验证码对话框：显示验证码，用户照着输入；取消、确定、换一张交给 OnDialogActionListener
 */
public class VertifyDialog extends Dialog implements View.OnClickListener {

    /**
     * Gets the clicked view. The refresh image and the refresh text both arrive here, so the
     * listener must check ids to decide the action.
     */
    public interface OnDialogActionListener {
        void onAction(View view);
    }

    private OnDialogActionListener listener = null;
    private EditText inputEdit;
    private TextView codeText;

    public VertifyDialog(Context context) {
        super(context);
        // Called before setContentView, because window features cannot be requested after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vertify);
        inputEdit = (EditText) findViewById(R.id.et_dialog_input);
        codeText = (TextView) findViewById(R.id.txt_dialog_code);
        ImageView refreshImage = (ImageView) findViewById(R.id.image_dialog_refresh);
        TextView refreshText = (TextView) findViewById(R.id.txt_dialog_refresh);
        TextView cancelText = (TextView) findViewById(R.id.txt_dialog_cancel);
        TextView agreeText = (TextView) findViewById(R.id.txt_dialog_agree);
        refreshImage.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        agreeText.setOnClickListener(this);
    }

    public void setOnDialogActionListener(OnDialogActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the text exactly as typed, untrimmed; comparing it with the code is left to the
     * caller.
     */
    public String getInput() {
        return inputEdit.getText().toString();
    }

    public void setCode(String code) {
        codeText.setText(code);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing, and the dialog never dismisses itself.
        if (listener != null) {
            listener.onAction(v);
        }
    }
}
