// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written from the app's calls:
// the result type of onNotifactionClickedResult (the app only logs it). This stand-in shows no
// notifications, so it never makes one.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
