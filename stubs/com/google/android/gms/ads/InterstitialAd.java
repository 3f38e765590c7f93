/*
 * Stand-in for AdMob's com.google.android.gms.ads.InterstitialAd (play-services-ads is not
 * served). Ad services are not rebuilt: no interstitial ever loads; loadAd tells the listener
 * the load failed (AdRequest.ERROR_CODE_NO_FILL) on the main thread, isLoaded stays false and
 * show has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener != null)
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing ever loads, so nothing is shown. */
    public void show() {
    }
}
