package com.melvilor.reader.listener;

public interface DownloadCallback {
    void onStart(String data);
    void onProgress(String data, int value);
    void onFinish(String data);
    void onFailure(String data, int value);
}
