/*
 * Stand-in for AdMob's com.google.android.gms.ads.MobileAds (play-services-ads is not served).
 * Ad services are not rebuilt: the rewarded video ad it hands out never loads an ad (see
 * reward.RewardedVideoAd).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
