package com.melvilor.reader.module.mine.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.IncomeDetailBean;
import com.melvilor.reader.module.mine.view.IncomeDetailView;
import com.melvilor.reader.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads the records of one income detail tab from queryIncomeDetail. The tab title is sent as
 * type 1 (金币, coin income), 2 (零钱, cash income) or 3 (提现, payouts).
 */
public class CommonDetailPresenter {
    private IncomeDetailView view;

    public CommonDetailPresenter(IncomeDetailView view) {
        this.view = view;
    }

    /**
     * Server type of a tab title; a title outside the three tabs is sent as it is and the server
     * refuses it with a message.
     */
    static String typeOf(String incomeType) {
        if ("金币".equals(incomeType)) {
            return "1";
        } else if ("零钱".equals(incomeType)) {
            return "2";
        } else if ("提现".equals(incomeType)) {
            return "3";
        }
        return MineCallback.valueOf(incomeType);
    }

    /**
     * Results reach the view on OkHttp's thread: showIncomeDetails with a list that is never null,
     * or showError with text.
     */
    public void loadIncomeDetails(String incomeType) {
        Map<String, String> params = MineCallback.userParams();
        // Sent alongside phoneNum and access_token, e.g. the 零钱 tab sends type=2.
        params.put("type", typeOf(incomeType));
        HttpHelper.postAsync(App.getInstance(), MineCallback.url("queryIncomeDetail"), params, new MineCallback("获取收入明细失败") {
            @Override
            void onSuccess(int code, String message, JSONObject json, String body) {
                // A missing or null data is an empty list: the tab then shows its hint.
                JSONArray data = json.optJSONArray("data");
                List<IncomeDetailBean> parsed = null;
                if (data != null) {
                    // Rows are parsed by Gson, so IncomeDetailBean's field names must match the
                    // JSON keys.
                    parsed = new Gson().fromJson(data.toString(), new TypeToken<List<IncomeDetailBean>>() {
                    }.getType());
                }
                final List<IncomeDetailBean> details = parsed == null ? new ArrayList<IncomeDetailBean>() : parsed;
                view.showIncomeDetails(details);
            }

            @Override
            void onError(String message) {
                view.showError(message);
            }
        }, "IncomeDetail");
    }
}
