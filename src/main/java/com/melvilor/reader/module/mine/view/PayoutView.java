package com.melvilor.reader.module.mine.view;

/**
 * Callbacks for the outcome of a payout request: success or a message.
 */
public interface PayoutView {
    void onSuccess();

    void showMessage(String msg);
}
