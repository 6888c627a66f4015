/*
 * Builds a centred toast whose view is inflated from layout_custom_toast, filled through chained
 * setters and displayed by show.
 */
package com.melvilor.reader.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.reader.R;

/**
 * 自定义样式的 Toast: CustomToast.make(ctx).setText(s).setDuration(d).show()
 */
public class CustomToast {

    private Context context;
    private String text;
    /**
     * The duration stays short unless setDuration is called.
     */
    private int duration = Toast.LENGTH_SHORT;

    private CustomToast(Context context) {
        this.context = context;
    }

    public static CustomToast make(Context context) {
        return new CustomToast(context);
    }

    public CustomToast setText(String text) {
        this.text = text;
        return this;
    }

    public CustomToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public void show() {
        // The view is inflated without a parent because the Toast holds it. A new view and a new
        // Toast are made on every show.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.txt_custom_toast);
        textView.setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        // Centred with zero offsets instead of the usual bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
