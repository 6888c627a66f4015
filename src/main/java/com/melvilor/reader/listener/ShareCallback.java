package com.melvilor.reader.listener;

public interface ShareCallback {
    void onShareStart(String data);
    void onShareFinish(String data);
    void onShareCancel(String data);
    void onShareError(String data);
}
