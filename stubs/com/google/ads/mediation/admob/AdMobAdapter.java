/*
 * Stand-in for AdMob's com.google.ads.mediation.admob.AdMobAdapter (play-services-ads is not
 * served). Callers only use the class as the key of an ad request's network extras; ad
 * services are not rebuilt, so it does nothing.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
