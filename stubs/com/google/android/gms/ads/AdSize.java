/*
 * Stand-in for AdMob's com.google.android.gms.ads.AdSize (play-services-ads is not served).
 * Ad services are not rebuilt: the sizes only describe the slot a banner would take; the
 * stand-in AdView stays empty.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** Width or height that follows the screen rather than a fixed number of dp. */
    private static final int FOLLOWS_SCREEN = -1;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(FOLLOWS_SCREEN, FOLLOWS_SCREEN);

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
