// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written from the app's calls.
// Here registerPush records the account (read by tests through getRegisteredAccount()) and
// answers the callback at once with a device token made on this install; no push service is reached.
// Pushes reach the app as a broadcast, see XGPushBaseReceiver.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {

    private static volatile String registeredAccount;
    private static volatile String token;

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        synchronized (XGPushManager.class) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            registeredAccount = account;
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    /** The account given to the last registerPush call (null before any). */
    public static String getRegisteredAccount() {
        return registeredAccount;
    }
}
