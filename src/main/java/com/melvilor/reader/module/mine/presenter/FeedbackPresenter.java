package com.melvilor.reader.module.mine.presenter;

import com.melvilor.reader.app.App;
import com.melvilor.reader.module.mine.view.FeedbackView;
import com.melvilor.reader.util.HttpHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends the user's feedback text to doFeedback, signed with the user's phone number.
 */
public class FeedbackPresenter {
    private FeedbackView view;
    /**
     * False while a feedback is on its way, so a second tap does not send it twice.
     */
    private boolean canRequest = true;

    public FeedbackPresenter(FeedbackView view) {
        this.view = view;
    }

    /**
     * A call made while one is pending is dropped silently. Both success and error reopen the
     * gate, so one failure does not block retries.
     */
    public void submitFeedback(String content, String phone) {
        if (!canRequest) {
            return;
        }
        canRequest = false;
        Map<String, String> params = MineCallback.userParams();
        // Put after userParams, so the given phone number replaces the logged-in one; a null
        // number is sent as empty text.
        params.put("phoneNum", MineCallback.valueOf(phone));
        params.put("content", content);
        HttpHelper.postAsync(App.getInstance(), MineCallback.url("doFeedback"), params, new MineCallback("提交失败，请重试") {
            @Override
            void onSuccess(int code, String message, JSONObject json, String body) {
                canRequest = true;
                view.onSuccess();
            }

            @Override
            void onError(String message) {
                canRequest = true;
                view.showMessage(message);
            }
        }, "Feedback");
    }
}
