/*
 * Stand-in for AdMob's com.google.android.gms.ads.reward.RewardedVideoAdListener
 * (play-services-ads is not served). The stand-in RewardedVideoAd only ever calls
 * onRewardedVideoAdFailedToLoad.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    /** @param errorCode one of AdRequest's ERROR_CODE_ values */
    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
