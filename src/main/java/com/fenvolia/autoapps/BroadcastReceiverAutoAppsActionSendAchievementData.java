/*
 * Describes the achievement-data message sent from the app to the companion side, which carries a
 * leaderboard score and the sender's package name. Receiving it does nothing here.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.Intent;

public class BroadcastReceiverAutoAppsActionSendAchievementData extends BroadcastReceiverAutoAppsAction<BroadcastReceiverAutoAppsActionRequestArgumentsSendAchievementData> {
    public BroadcastReceiverAutoAppsActionSendAchievementData(Context context) {
        super(context);
    }


    @Override
    public void fillRequestIntent(Intent intent, BroadcastReceiverAutoAppsActionRequestArgumentsSendAchievementData requestData) {
        // The score and the package name travel as two separate extras, so the receiver can tell
        // which app sent the score.
        intent.putExtra("com.fenvolia.autoapps.EXTRA_LEADERBOARD_SCORE", requestData.score);
        intent.putExtra("com.fenvolia.autoapps.EXTRA_PACKAGE_NAME", requestData.packageName);
    }

    @Override
    protected Direction getDirection() {
        return Direction.AppToAutoApps;
    }

    @Override
    protected void executeSpecific(Intent intent) {

    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_SEND_ACHIEVEMENT_DATA";
    }
}
