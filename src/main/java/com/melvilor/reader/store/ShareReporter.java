/*
 * Reports a share to the server and hands the outcome to a ShareCallback.
 */
package com.melvilor.reader.store;

/**
 * 分享上报接口
 */

public interface ShareReporter {
    void report(ShareCallback callback);

    interface ShareCallback{
        void onSuccess(String msg);

        void onFailure(String msg);
    }
}
