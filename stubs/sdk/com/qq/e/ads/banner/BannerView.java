// Stand-in for the GDT ads SDK (com.qq.e.ads.banner), written from the app's calls.
// A plain, empty FrameLayout: ad services are not rebuilt, so loadAD() tells the listener
// onNoAD with GDT's "no ad" error code.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public static final int NO_AD_ERROR_CODE = 5004;

    private final ADSize size;
    private final String appId;
    private final String posId;
    private int refreshSeconds;
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.size = size;
        this.appId = appId;
        this.posId = posId;
    }

    public void setRefresh(int seconds) {
        this.refreshSeconds = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener before returning; the GDT SDK answers later.
     */
    public void loadAD() {
        if (listener != null) {
            listener.onNoAD(NO_AD_ERROR_CODE);
        }
    }
}
