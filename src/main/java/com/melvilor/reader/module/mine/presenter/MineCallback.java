package com.melvilor.reader.module.mine.presenter;

import android.text.TextUtils;

import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.util.TokenTimeoutHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared answer handling for the mine presenters. The server answers {code, message, data} with
 * code 200 for success, or an OAuth error {error, error_description} for a bad token. Results reach
 * the views on OkHttp's thread, as in the other presenters.
 */
abstract class MineCallback implements Callback {
    private static final String TAG = "MineCallback";
    static final int CODE_OK = 200;
    static final String NETWORK_ERROR = "网络连接失败，请稍后重试";
    static final String TOKEN_ERROR = "请退出重新登录";

    private final String failMessage;

    /**
     * failMessage is shown when the answer cannot be read or a refusal carries no message.
     */
    MineCallback(String failMessage) {
        this.failMessage = failMessage;
    }

    /**
     * Address of one reader api, e.g. url("queryOwnInfo").
     */
    static String url(String name) {
        return AppConstants.serverUrl() + "/reader-api/api/reader/" + name;
    }

    /**
     * The logged-in user's phoneNum and access_token; a missing value is sent empty, because the
     * form builder refuses null values.
     */
    static Map<String, String> userParams() {
        // A new map on each call, so callers can add their own entries without affecting other
        // requests.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNum", valueOf(App.getInstance().getPhoneNum()));
        params.put("access_token", valueOf(App.getAccessToken()));
        return params;
    }

    static String valueOf(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        LogUtils.info(TAG, "request failed: " + e);
        onError(NETWORK_ERROR);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // The body can be read only once, so it is kept as text and handed on to onSuccess.
        String body = response.body().string();
        LogUtils.info(TAG, "body=" + body);
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            // A body that is not JSON, such as an HTML error page, ends with failMessage.
            onError(failMessage);
            return;
        }
        // An OAuth error answer {error, error_description} has no code.
        if (json.has("error") && TokenTimeoutHelper.isTokenError(body)) {
            onError(TOKEN_ERROR);
            return;
        }
        // A missing code reads as -1, so any answer without code 200 fails, including error
        // answers not caught above. For example, {"code":500,"message":""} shows failMessage.
        int code = json.optInt("code", -1);
        // A JSON null message counts as empty, not as the text "null".
        String message = json.isNull("message") ? "" : json.optString("message", "");
        if (code != CODE_OK) {
            onError(TextUtils.isEmpty(message) ? failMessage : message);
            return;
        }
        onSuccess(code, message, json, body);
    }

    /**
     * Runs on OkHttp's thread for a code 200 answer; the views hand results on through their own
     * Handlers.
     */
    abstract void onSuccess(int code, String message, JSONObject json, String body);

    /**
     * Runs on OkHttp's thread with the text to show.
     */
    abstract void onError(String message);
}
