// Stand-in for the Umeng share SDK (com.umeng.socialize), written from the app's calls.
// The real API routes the platform apps' activity results back to the share listener; here
// ShareAction.share() finishes at once (the platform apps can't be had), so no result is pending.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no platform activity is ever started, so there is no share waiting for this result
    }

    public void release() {
        synchronized (UMShareAPI.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
