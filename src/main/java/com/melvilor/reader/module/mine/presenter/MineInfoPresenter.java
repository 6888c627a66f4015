package com.melvilor.reader.module.mine.presenter;

import android.app.Activity;

import com.google.gson.Gson;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.OwnInfoBean;
import com.melvilor.reader.module.mine.view.OwnInfoView;
import com.melvilor.reader.util.HttpHelper;

import org.json.JSONObject;

/**
 * Loads the logged-in user's coins, balance, invited friends, rate and newcomer task states from
 * queryOwnInfo. The coins also become the app's today code that MainActivity's toolbar shows.
 */
public class MineInfoPresenter {
    private Activity activity;
    private OwnInfoView view;

    public MineInfoPresenter(Activity activity, OwnInfoView view) {
        this.activity = activity;
        this.view = view;
    }

    public void loadOwnInfo() {
        HttpHelper.postAsync(activity, MineCallback.url("queryOwnInfo"), MineCallback.userParams(), new MineCallback("获取个人资产失败") {
            @Override
            Runnable onSuccess(int code, String message, JSONObject json, String body) {
                final OwnInfoBean bean = new Gson().fromJson(body, OwnInfoBean.class);
                if (bean == null || bean.getData() == null) {
                    return null;
                }
                // Set before the view hears of it, so showOwnInfo can read it back from App.
                App.getInstance().setTodayCode(bean.getData().getGold());
                return new Runnable() {
                    @Override
                    public void run() {
                        view.showOwnInfo(bean);
                    }
                };
            }

            @Override
            void onError(String message) {
                view.showError(message);
            }
        }, "OwnInfo");
    }
}
