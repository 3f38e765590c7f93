/*
 * Carries a score together with the package it belongs to, the data of one achievement report sent
 * by a BroadcastReceiverAutoAppsAction.
 */
package com.fenvolia.autoapps;

public class BroadcastReceiverAutoAppsActionRequestArgumentsSendAchievementData extends BroadcastReceiverAutoAppsActionRequestArguments {
    public final int score;
    public final String packageName;

    public BroadcastReceiverAutoAppsActionRequestArgumentsSendAchievementData(int score, String packageName) {
        this.score = score;
        this.packageName = packageName;
    }
}
