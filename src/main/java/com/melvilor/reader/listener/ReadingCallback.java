package com.melvilor.reader.listener;

public interface ReadingCallback {
    void onChapterStart(String data);
    void onChapterLoad(String data);
    void onChapterEnd(String data);
    void onChapterError(String data);
}
