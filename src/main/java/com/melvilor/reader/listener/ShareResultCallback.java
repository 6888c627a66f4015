/*
 * Reports the share itself and then the share report, each as a success or a failure.
 */
package com.melvilor.reader.listener;

public interface ShareResultCallback {
    void onShareSuccess(String data);
    void onShareFailed(String data);
    void onShareReported(String data);
    void onShareReportFailed(String data);
}
