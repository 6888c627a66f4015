/*
 * Fetches the invite module's data from the app server through HttpHelper. A GET loads the gold
 * ranking, and a POST with the phone number and access token loads the invite code. Each response
 * body is checked for emptiness, then parsed, and the outcome is passed to the matching callback.
 * Rank entries are reshaped on the way: phone numbers are masked and gold is scaled to 万. The
 * formatted total is stored in App as a side effect. Callbacks are called directly from the HTTP
 * callback methods.
 */
package com.melvilor.reader.module.invite.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.RankBean;
import com.melvilor.reader.bean.RankListBean;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.LogUtils;
import com.melvilor.reader.util.ResponseUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteDataSourceImpl implements InviteDataSource {

    @Override
    public void loadRankList(final RankCallback callback) {
        HttpHelper.getAsync(App.getInstance(), AppConstants.serverUrl() + "/app-api/api/qmtt/queryRankGold", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onError("获取排行榜数据失败");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // An OkHttp response body can be read only once, so it is kept in body for both
                // logging and parsing.
                String body = response.body().string();
                LogUtils.info("排行榜", body);
                if (ResponseUtil.isEmpty(body)) {
                    callback.onError(AppConstants.EMPTY_RESPONSE);
                    return;
                }

                JSONObject jsonObject = null;
                try {
                    // This parse only checks that the body is a JSON object; the field mapping is
                    // done by Gson below.
                    jsonObject = new JSONObject(body);
                } catch (JSONException e) {
                    // jsonObject stays null: the else branch below reports the error once
                    e.printStackTrace();
                }

                if (jsonObject != null) {
                    RankListBean rankListBean = new Gson().fromJson(body, RankListBean.class);
                    List<RankBean> list = new ArrayList<>();
                    // A missing data object is reported as a load error, not as an empty list.
                    if (rankListBean.getData() != null) {

                        //额外数据处理,格式化总钱数
                        String sumMoney = rankListBean.getData().getSum();
                        // sum arrives as a numeric string and is reformatted to two decimals, for
                        // example "1234.5" becomes 1234.50, before it is stored in App.
                        Double updatedSum = Double.parseDouble(sumMoney);
                        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                        sumMoney = decimalFormat.format(updatedSum);
                        App.getInstance().setRankSum(sumMoney);


                        if (rankListBean.getData().getList() != null) {
                            List<RankListBean.DataBean.ListBean> listBeens = rankListBean.getData().getList();

                            for (RankListBean.DataBean.ListBean item : listBeens) {

                                String name = item.getPhoneNum();

                                //电话号码的处理
                                StringBuilder s = new StringBuilder(name);
                                // Characters at indexes 3 to 6 are masked, for example 12345678901
                                // becomes 123****8901.
                                s.replace(3, 7, "****");
                                name = s.toString();

                                String gold = item.getGold().toString();

                                // Integer division truncates to whole 万, so 25000 gold becomes
                                // 2万金币 and anything under 10000 becomes 0万金币.
                                int goldLong = Integer.parseInt(gold);
                                goldLong = goldLong / 10000;
                                gold = goldLong + "万金币";


                                // Every entry gets the default avatar constant, whatever the
                                // server sent.
                                RankBean bean = new RankBean(AppConstants.DEFAULT_AVATAR, name, gold);
                                list.add(bean);
                            }
                        }
                        // A data object without a list is reported as an empty rank list.
                        callback.onRankLoaded(list);
                    } else {
                        callback.onError("获取排行榜数据失败");
                    }
                } else {
                    callback.onError("获取排行榜数据失败");
                }
            }
        }, "RankList");
    }


    @Override
    public void loadInviteCode(final InviteCodeCallback callback) {
        // Form fields for the POST: the signed-in user's phone number and the access token, both
        // taken from App.
        final Map<String, String> map = new HashMap<>();
        map.put("phoneNum", App.getInstance().getPhoneNum());
        map.put("access_token", App.getAccessToken());

        HttpHelper.postAsync(App.getInstance(), AppConstants.serverUrl() + "/app-api/api/qmtt/doShareUrl", map, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onCodeFailed("获取邀请码失败");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();

                if (ResponseUtil.isEmpty(body)) {
                    callback.onCodeFailed(AppConstants.EMPTY_RESPONSE);
                    return;
                }


                String code = null;
                String inviteCode = null;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // getString throws JSONException when code or data is absent, which reaches
                    // the catch and reports failure.
                    code = jsonObject.getString("code");
                    inviteCode = jsonObject.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCodeFailed("获取邀请码失败");
                    return;
                }

                // Success needs code "200" and a non-empty data string; anything else is reported
                // as failure.
                if ("200".equals(code) && !TextUtils.isEmpty(inviteCode)) {
                    callback.onCodeLoaded(inviteCode);
                } else {
                    callback.onCodeFailed("获取邀请码失败");
                }
            }
        }, "InviteCode");
    }
}
