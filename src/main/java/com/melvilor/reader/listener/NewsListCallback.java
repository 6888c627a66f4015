/*
 * Reports a news load with an int and an extra object, or a failure message.
 */
package com.melvilor.reader.listener;

public interface NewsListCallback {
    void onNewsLoaded(int data, Object extra);
    void onNewsLoadFailed(String data);
}
