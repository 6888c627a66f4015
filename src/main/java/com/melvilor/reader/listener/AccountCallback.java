package com.melvilor.reader.listener;

public interface AccountCallback {
    void onAccountLoad(String data);
    void onAccountSave(String data);
    void onAccountError(String data);
}
