/*
 * Requests the payout amounts with the user's phone number and token, parses the data array into
 * rows with Gson, and passes them to the view; a failure passes a message instead. MineCallback
 * checks the code and token errors before onSuccess runs.
 */
package com.melvilor.reader.module.mine.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.IncomeSetBean;
import com.melvilor.reader.module.mine.view.IncomeSetView;
import com.melvilor.reader.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the payout amounts table (income and saleFlag per row) from queryIncomeSet.
 */
public class IncomeSetPresenter {
    private IncomeSetView view;

    public IncomeSetPresenter(IncomeSetView view) {
        this.view = view;
    }

    public void queryIncomeSets() {
        // Runs asynchronously, and both callbacks arrive on OkHttp's thread, so the view must move
        // its work to the UI thread itself.
        HttpHelper.postAsync(App.getInstance(), MineCallback.url("queryIncomeSet"), MineCallback.userParams(), new MineCallback("获取提现额度表失败，请点击重试") {
            @Override
            void onSuccess(int code, String message, JSONObject json, String body) {
                // optJSONArray returns null for a missing, null or non-array data; the view then
                // gets an empty list rather than null.
                JSONArray data = json.optJSONArray("data");
                List<IncomeSetBean.DataBean> parsed = null;
                if (data != null) {
                    parsed = new Gson().fromJson(data.toString(), new TypeToken<List<IncomeSetBean.DataBean>>() {
                    }.getType());
                }
                // An ArrayList, because PayoutActivity passes the list on as a Serializable extra.
                final List<IncomeSetBean.DataBean> sets = parsed == null ? new ArrayList<IncomeSetBean.DataBean>() : new ArrayList<>(parsed);
                view.showIncomeSets(sets);
            }

            @Override
            void onError(String message) {
                view.showError(message);
            }
        }, "IncomeSet");
    }
}
