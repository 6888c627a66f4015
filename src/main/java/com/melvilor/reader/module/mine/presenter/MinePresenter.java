/*
 * Starts the feedback, tasks, income detail and payout screens from whatever Context the caller
 * passes, and posts doLogout with the phone and access token, handing the answer to the
 * LogoutView. Only logout uses the activity and view kept by the constructor; the open methods
 * need only their argument.
 */
package com.melvilor.reader.module.mine.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvilor.reader.module.mine.view.LogoutView;
import com.melvilor.reader.module.mine.view.FeedbackActivity;
import com.melvilor.reader.module.mine.view.IncomeDetailActivity;
import com.melvilor.reader.module.mine.view.PayoutActivity;
import com.melvilor.reader.module.mine.view.TasksActivity;
import com.melvilor.reader.util.HttpHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the screens of the mine tab and logs the user out on the server.
 */
public class MinePresenter {
    /**
     * Given to HttpHelper.postAsync as the context of the logout request.
     */
    private Activity activity;
    private LogoutView view;

    public MinePresenter(Activity activity, LogoutView view) {
        this.activity = activity;
        this.view = view;
    }

    public void openFeedback(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    public void openTasks(Context context) {
        context.startActivity(new Intent(context, TasksActivity.class));
    }

    public void openIncomeDetail(Context context) {
        context.startActivity(new Intent(context, IncomeDetailActivity.class));
    }

    public void openPayout(Context context) {
        context.startActivity(new Intent(context, PayoutActivity.class));
    }

    /**
     * Ends the session of phone on the server, which drops the access token.
     */
    public void logout(String phone, String token) {
        // doLogout takes two form fields; each value passes through MineCallback.valueOf, as
        // PayoutPresenter does with its fields.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNum", MineCallback.valueOf(phone));
        params.put("access_token", MineCallback.valueOf(token));
        // The result reaches the view through the onSuccess or onError override below; "Logout" is
        // the last argument postAsync takes.
        HttpHelper.postAsync(activity, MineCallback.url("doLogout"), params, new MineCallback("退出失败") {
            @Override
            void onSuccess(int code, String message, JSONObject json, String body) {
                view.onLogoutSuccess(message, code);
            }

            @Override
            void onError(String message) {
                view.onLogoutFailed(message);
            }
        }, "Logout");
    }
}
