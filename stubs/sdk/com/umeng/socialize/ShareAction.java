// Stand-in for the Umeng share SDK (com.umeng.socialize), written from the app's calls.
// The share platforms (WeChat, QQ, Weibo) are other apps that can't be had: share() records what
// was shared (read by tests through ShareAction.getSharedRecords()) and reports onStart, then
// onResult, for the platform to the listener.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    /** One share as ShareAction.share() received it. */
    public static final class Record {
        public final SHARE_MEDIA platform;
        public final String text;
        public final String url;
        public final String title;
        public final String description;

        Record(SHARE_MEDIA platform, String text, String url, String title, String description) {
            this.platform = platform;
            this.text = text;
            this.url = url;
            this.title = title;
            this.description = description;
        }
    }

    private static final List<Record> records = new ArrayList<>();

    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        // the activity would launch the platform app; none is launched here
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        synchronized (records) {
            records.add(new Record(platform, text,
                    web == null ? null : web.toUrl(),
                    web == null ? null : web.getTitle(),
                    web == null ? null : web.getDescription()));
        }
        // Always reported before share() returns and always a success; Umeng's answers after the
        // platform app returns, and may be onError or onCancel.
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    /** Every share so far, oldest first. */
    public static List<Record> getSharedRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public static void clearSharedRecords() {
        synchronized (records) {
            records.clear();
        }
    }
}
