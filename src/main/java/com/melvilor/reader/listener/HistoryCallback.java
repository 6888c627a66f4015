/*
 * Callback pair for loading history: success gets a HistoryNewsBean, failure a String.
 */
package com.melvilor.reader.listener;

import com.melvilor.reader.bean.HistoryNewsBean;

public interface HistoryCallback {
    void onHistoryLoad(HistoryNewsBean data);
    void onHistoryError(String data);
}
