/*
 * Stand-in for AdMob's com.google.android.gms.ads.AdView (play-services-ads is not served).
 * Ad services are not rebuilt: this banner view stays empty, loads no ad, and tells its
 * listener that the load failed (AdRequest.ERROR_CODE_NO_FILL), on the main thread, as an
 * answer that arrives after loadAd returns.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No ad is fetched. The listener set when the answer arrives hears that none was found.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener != null)
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    /** Nothing is playing, so there is nothing to pause. */
    public void pause() {
    }

    /** Nothing was paused, so there is nothing to resume. */
    public void resume() {
    }

    /** Drops the listener: a destroyed view tells no one anything. */
    public void destroy() {
        adListener = null;
    }
}
