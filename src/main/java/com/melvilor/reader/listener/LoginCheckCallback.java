/*
 * Reports login checks: the relogin result, no saved account, a valid token, and page scroll or
 * error events.
 */
package com.melvilor.reader.listener;

public interface LoginCheckCallback {
    void onReloginSuccess(String data);
    void onReloginFailed(String data);
    void onPageScroll(String data);
    void onNoSavedAccount(boolean data);
    void onTokenValid();
    void onPageError(String data);
}
