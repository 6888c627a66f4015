// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written from the app's calls:
// the result type of onNotifactionShowedResult. This stand-in shows no notifications, so it never makes one.
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final String content;

    XGPushShowedResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [content=" + content + "]";
    }
}
