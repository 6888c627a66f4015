// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written from the app's calls:
// the result type of onRegisterResult (the app reads nothing from it). Registration here answers
// through XGIOperateCallback only, so it never makes one.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
