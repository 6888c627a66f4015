/*
 * Callbacks a payout form receives: submit success, a message to show, or an input error code.
 */
package com.melvilor.reader.module.mine.view;

public interface PayoutDetailView {

    void onSubmitSuccess();

    void showToast(String content);

    void showInputError(int code);
}
