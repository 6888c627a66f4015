// Stand-in for the GDT ads SDK (com.qq.e.ads.banner), written from the app's calls:
// the banner listener; this stand-in only ever calls onNoAD (ad services are not rebuilt).
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();
}
