package com.melvilor.reader.module.mine.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.OwnInfoBean;
import com.melvilor.reader.module.mine.view.OwnInfoView;
import com.melvilor.reader.util.HttpHelper;

import org.json.JSONObject;

/**
 * Loads the logged-in user's coins, balance, invited friends, rate and newcomer task states from
 * queryOwnInfo and keeps the figures in App. The coins also become the app's today code that
 * MainActivity's toolbar shows.
 */
public class MineInfoPresenter {
    private Activity activity;
    private OwnInfoView view;

    public MineInfoPresenter(Activity activity, OwnInfoView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * On success, App holds the new figures before showOwnInfo receives the whole bean. On
     * failure, only showError runs, and App keeps its old figures.
     */
    public void loadOwnInfo() {
        HttpHelper.postAsync(activity, MineCallback.url("queryOwnInfo"), MineCallback.userParams(), new MineCallback("获取个人资产失败") {
            @Override
            void onSuccess(int code, String message, JSONObject json, String body) {
                OwnInfoBean bean = new Gson().fromJson(body, OwnInfoBean.class);
                OwnInfoBean.DataBean data = bean.getData();
                App app = App.getInstance();
                // Set before the view hears of it, so showOwnInfo, the income header and the invite
                // tab read them back from App; as on the my page, only non-empty figures are kept.
                app.setTodayCode(data.getGold());
                // Unlike gold and balance, the today code and rate are stored even when they are
                // empty.
                if (!TextUtils.isEmpty(data.getGold())) {
                    // For example, gold "120" is stored as 120, and balance "3.5" as 3.5.
                    app.setGold(Integer.valueOf(data.getGold()));
                }
                if (!TextUtils.isEmpty(data.getBalance())) {
                    app.setBalance(Double.valueOf(data.getBalance()));
                }
                app.setRate(data.getRate());
                app.setStudents(data.getStudents());
                view.showOwnInfo(bean);
            }

            @Override
            void onError(String message) {
                view.showError(message);
            }
        }, "OwnInfo");
    }
}
