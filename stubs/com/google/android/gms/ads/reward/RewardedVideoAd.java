/*
 * Stand-in for AdMob's com.google.android.gms.ads.reward.RewardedVideoAd (play-services-ads is
 * not served). Ad services are not rebuilt: no video ever loads, so no reward is ever granted;
 * loadAd tells the listener the load failed (AdRequest.ERROR_CODE_NO_FILL) on the main thread.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private RewardedVideoAdListener rewardedVideoAdListener;

    public RewardedVideoAd(Context context) {
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return rewardedVideoAdListener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.rewardedVideoAdListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoAdListener listener = rewardedVideoAdListener;
            if (listener != null)
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    /** Nothing ever loads, so nothing is shown. */
    public void show() {
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    /** Drops the listener: a destroyed ad tells no one anything. */
    public void destroy(Context context) {
        rewardedVideoAdListener = null;
    }
}
