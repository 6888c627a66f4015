package com.melvilor.reader.module.mine.view;

/**
 * Callbacks for the outcome of a feedback submit: success or a message.
 */
public interface FeedbackView {
    void onSuccess();

    /**
     * Receives the text to show when a submit does not succeed.
     */
    void showMessage(String msg);
}
