package com.melvilor.reader.module.mine.presenter;

import android.text.TextUtils;

import com.melvilor.reader.app.App;
import com.melvilor.reader.module.mine.view.PayoutDetailView;
import com.melvilor.reader.util.HttpHelper;
import com.melvilor.reader.util.PhoneValidator;

import org.json.JSONObject;

import java.util.Map;

/**
 * Checks the payout form and sends the request to doWithdraw, where the server records it
 * against the user's balance. Type 1 is a phone top-up, 2 an Alipay payout, 4 a Q coin top-up.
 */
public class PayoutPresenter {
    /**
     * Input error codes of PayoutDetailView.showInputError.
     */
    private static final int ERROR_PHONE = 0;
    /**
     * The Alipay and QQ checks both report this code when a field is empty.
     */
    private static final int ERROR_INCOMPLETE = 1;

    private PayoutDetailView view;
    /**
     * False while a request is on its way, so a second tap does not submit it twice.
     */
    private boolean canRequest = true;

    public PayoutPresenter(PayoutDetailView view) {
        this.view = view;
    }

    /**
     * Each check shows the input error itself, so callers need only the boolean result.
     */
    public boolean checkPhone(String phone) {
        if (!PhoneValidator.isValid(phone)) {
            view.showInputError(ERROR_PHONE);
            return false;
        }
        return true;
    }

    public boolean checkAlipay(String account, String name) {
        // Null counts as empty, as TextUtils.isEmpty treats it.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(name)) {
            view.showInputError(ERROR_INCOMPLETE);
            return false;
        }
        return true;
    }

    public boolean checkQq(String qq) {
        if (TextUtils.isEmpty(qq)) {
            view.showInputError(ERROR_INCOMPLETE);
            return false;
        }
        return true;
    }

    /**
     * account is the phone number, Alipay account or QQ number; name is empty except for Alipay.
     */
    public void submit(int type, String name, String account, int amount) {
        // Calls are dropped while a submit is pending. The flag is reset only in the two
        // callbacks, so every path out of the request must reach one of them or later submits are
        // ignored.
        if (!canRequest) {
            return;
        }
        canRequest = false;
        Map<String, String> params = MineCallback.userParams();
        params.put("type", String.valueOf(type));
        params.put("name", MineCallback.valueOf(name));
        params.put("account", MineCallback.valueOf(account));
        // amount is sent as the whole number given; no range is checked here.
        params.put("amount", String.valueOf(amount));
        HttpHelper.postAsync(App.getInstance(), MineCallback.url("doWithdraw"), params, new MineCallback("提现失败，请重试") {
            @Override
            void onSuccess(int code, String message, JSONObject json, String body) {
                canRequest = true;
                view.onSubmitSuccess();
            }

            @Override
            void onError(String message) {
                canRequest = true;
                view.showToast(message);
            }
        }, "Withdraw");
    }
}
