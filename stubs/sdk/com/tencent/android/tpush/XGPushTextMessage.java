// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), written from the app's calls:
// a pass-through message; its content is the EXTRA_CONTENT of the push broadcast.
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String content;

    XGPushTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [content=" + content + "]";
    }
}
