package com.melvilor.reader.listener;

import com.melvilor.reader.bean.SmsBean;

public interface SmsCallback {
    void onSmsSent(String data, int value);
    void onSmsReceived(String data, SmsBean bean);
    void onSmsCode(int data);
    void onSmsFailed(String data, SmsBean bean);
}
