/*
 * Reports whether loading the app configuration failed or succeeded, with its text.
 */
package com.melvilor.reader.listener;

public interface AppConfigCallback {
    void onConfigFailed(String data);
    void onConfigLoaded(String data);
}
