package com.melvilor.reader.listener;

public interface NetworkCallback {
    void onNetworkChange(int data, Object extra);
    void onNetworkError(String data);
}
