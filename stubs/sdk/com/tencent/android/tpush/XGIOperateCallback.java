// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written from the app's calls:
// the callback XGPushManager.registerPush answers.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
