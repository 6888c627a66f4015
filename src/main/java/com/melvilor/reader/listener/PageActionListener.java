package com.melvilor.reader.listener;

public interface PageActionListener {
    void onPageOpen(String data);
    void onPageClose(String data);
    void onPageScroll(String data);
    void onPageToggle(boolean data);
    void onPageRefresh();
    void onPageError(String data);
}
