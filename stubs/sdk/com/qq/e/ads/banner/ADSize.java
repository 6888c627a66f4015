// Stand-in for the GDT ads SDK (com.qq.e.ads.banner), written from the app's calls:
// the banner size (full width x 50dp).
package com.qq.e.ads.banner;

public final class ADSize {

    public static final int FULL_WIDTH = -1;

    public static final ADSize BANNER = new ADSize(FULL_WIDTH, 50);

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
