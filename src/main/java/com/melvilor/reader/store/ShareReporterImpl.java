/*
 * Posts the user's phone number and access token to the social share endpoint and turns the reply
 * into a ShareCallback result. Transport failures and bodies flagged by ResponseUtil lead to
 * onFailure with the network error message. Token errors and bodies with a non-empty error field
 * end with no callback at all. Only a JSON code of 200 calls onSuccess, with a message built from
 * App's share reward.
 */
package com.melvilor.reader.store;

import android.text.TextUtils;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.util.ResponseUtil;
import com.melvilor.reader.util.TokenTimeoutHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareReporterImpl implements ShareReporter {

    @Override
    public void report(final ShareCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phoneNum", App.getInstance().getPhoneNum());
        map.put("access_token", App.getAccessToken());
        HttpHelper.postAsync(App.getInstance(), AppConstants.serverUrl() + "/reader-api/api/reader/doSocialShare", map, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.info("DoShareInform", "分享上报失败");
                callback.onFailure(AppConstants.NETWORK_ERROR_MSG);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                if (ResponseUtil.isError(responseStr)) {
                    callback.onFailure(AppConstants.NETWORK_ERROR_MSG);
                    return;
                }
                //判断access_token错误
                if (TokenTimeoutHelper.isTokenError(responseStr)) {
                    return;
                }
                try {
                    String error = "";
                    JSONObject jsonObject_error = new JSONObject(responseStr);
                    //解析“error”字段
                    error = jsonObject_error.getString("error");
                    if (!TextUtils.isEmpty(error)) {
                        return;
                    }
                } catch (JSONException e) {
                    //响应字段无"error"字段
                    e.printStackTrace();
                }
                int code;
                try {
                    code = new JSONObject(responseStr).getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or non-integer code becomes 0; any code other than 200, this 0
                    // included, ends with only a log line and no callback.
                    code = 0;
                }
                if (code == 200) {
                    // With a share reward of 50, the success text is the first-share line followed
                    // by "+50金币" on a second line.
                    callback.onSuccess("首次分享\n+" + App.getInstance().getShareReward() + "金币");
                }
                LogUtils.info("DoShareInform", responseStr);
            }
        }, "DoShareInform");
    }
}
