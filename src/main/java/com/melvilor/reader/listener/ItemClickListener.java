/*
 * Callback that reports a clicked view together with its position index.
 */
package com.melvilor.reader.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int pos);
}
