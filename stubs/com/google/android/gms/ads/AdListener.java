/*
 * Stand-in for AdMob's com.google.android.gms.ads.AdListener (play-services-ads is not served).
 * Ad services are not rebuilt: the stand-in ads never load, so they only ever call
 * onAdFailedToLoad. Subclasses override what they want to hear about.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    /**
     * @param errorCode one of AdRequest's ERROR_CODE_ values
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
