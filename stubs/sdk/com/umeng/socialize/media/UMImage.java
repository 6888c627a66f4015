// Stand-in for the Umeng share SDK (com.umeng.socialize), written from the app's calls:
// a share thumbnail given as a drawable resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final Context context;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }
}
