package com.melvilor.reader.listener;

public interface SearchCallback {
    void onSearchStart(String data);
    void onSearchLoad(String data);
}
