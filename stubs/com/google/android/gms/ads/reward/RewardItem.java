/*
 * Stand-in for AdMob's com.google.android.gms.ads.reward.RewardItem (play-services-ads is not
 * served). Ad services are not rebuilt: the stand-in RewardedVideoAd never grants a reward, so
 * nothing here makes one.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    /** The kind of reward, e.g. "days" or "coins". */
    String getType();
}
