/*
 * Reports the registration steps: SMS code sent or failed, then register success or failure with
 * the parsed answer.
 */
package com.melvilor.reader.listener;

import com.melvilor.reader.bean.SmsBean;

public interface RegisterCallback {
    void onSmsCodeFailed(String data, int value);
    void onRegisterSuccess(String data, SmsBean bean);
    void onSmsCodeSent(int data);
    void onRegisterFailed(String data, SmsBean bean);
}
