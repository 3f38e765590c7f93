/*
 * Receives AutoApps broadcasts and dispatches each intent to a shared list of action handlers. It
 * also offers static helpers that send license-check and achievement requests. The handler list is
 * static: it is built on the first onReceive from three built-in actions plus anything a subclass
 * adds in fillSpecificActions, then reused for every later broadcast. Each handler compares the
 * intent's action string with its own, and outgoing requests go through the request methods of the
 * same action classes.
 */
package com.fenvolia.autoapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.Util;
import com.fenvolia.common.action.Func2;

import java.util.Iterator;

public class BroadcastReceiverAutoApps extends BroadcastReceiver {
    /**
     * Built once and kept for the process; the handlers inside it hold the context given on the
     * first receive.
     */
    private static BroadcastReceiverAutoAppsActions actions;

    public static final String ACTION_GENERIC = "com.fenvolia.autoapps.ACTION_GENERIC";
    public static final String ACTION_SEND_ACHIEVEMENT_DATA = "com.fenvolia.autoapps.ACTION_SEND_ACHIEVEMENT_DATA";
    public static final String ACTION_CHECK_AUTOAPPS_LICENSE = "com.fenvolia.autoapps.ACTION_CHECK_AUTOAPPS_LICENSE";
    public static final String ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE = "com.fenvolia.autoapps.ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE";
    public static final String ACTION_SEND_COMMAND = "com.fenvolia.autoapps.ACTION_SEND_COMMAND";
    public static final String ACTION_QUERY_COMPATIBILITY = "com.fenvolia.autoapps.ACTION_QUERY_COMPATIBILITY";
    public static final String ACTION_RESPONSE_COMPATIBILITY = "com.fenvolia.autoapps.ACTION_RESPONSE_COMPATIBILITY";

    /**
     * Synchronized so that concurrent first calls do not build two lists. If the builder throws,
     * the failure is reported and the partly filled list is still kept, so it is never rebuilt.
     */
    private static synchronized BroadcastReceiverAutoAppsActions getActions(final Context context, Func2<BroadcastReceiverAutoAppsActions,BroadcastReceiverAutoAppsActions> additionalActionsFunc) {
        if (actions == null){
            actions = new BroadcastReceiverAutoAppsActions();
            try {
                actions.addAll(additionalActionsFunc.call(actions));
            } catch (Exception e) {
                Util.notifyException(context, e);
            }
        }
        return actions;
    }

    /**
     * Hook for subclasses to register extra actions. It runs only during the first build of the
     * shared list, so actions added on later receives are not picked up.
     */
    protected  void fillSpecificActions(final Context context, BroadcastReceiverAutoAppsActions actions){

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Iterator<BroadcastReceiverAutoAppsAction> iterator = getActions(context, new Func2<BroadcastReceiverAutoAppsActions, BroadcastReceiverAutoAppsActions>() {
            @Override
            public BroadcastReceiverAutoAppsActions call(BroadcastReceiverAutoAppsActions returnBroadcastReceiverAutoAppsActions) throws Exception {
                returnBroadcastReceiverAutoAppsActions.add(new BroadcastReceiverAutoAppsActionEnableDisableApp(context));
                returnBroadcastReceiverAutoAppsActions.add(new BroadcastReceiverAutoAppsActionCheckLicenseResponse(context));
                returnBroadcastReceiverAutoAppsActions.add(new BroadcastReceiverAutoAppsActionQueryCompatibility(context));
                fillSpecificActions(context, returnBroadcastReceiverAutoAppsActions);
                return returnBroadcastReceiverAutoAppsActions;
            }
        }).iterator();
        // stop at the first action that handles the intent
        while (iterator.hasNext()) {
            if (iterator.next().execute(intent)) break;
        }
        intent.getAction();
    }

    /**
     * sendBroadcast returns without waiting for receivers, so the result comes from isLicensed at
     * the moment of the call, not from a reply to this request.
     */
    public static boolean checkAutoAppsLicense(Context context){
        BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense requestArguments = new BroadcastReceiverAutoAppsActionRequestArgumentsCheckLicense(context.getPackageName());
        new BroadcastReceiverAutoAppsActionCheckLicense(context).request(requestArguments);
        return BroadcastReceiverAutoAppsActionCheckLicenseResponse.isLicensed(context);
    }

    /**
     * Extra keys shared by request and response intents.
     */
    public static final String EXTRA_PACKAGE_NAME = "com.fenvolia.autoapps.EXTRA_PACKAGE_NAME";
    public static final String EXTRA_LEADERBOARD_SCORE= "com.fenvolia.autoapps.EXTRA_LEADERBOARD_SCORE";
    public static final String EXTRA_DATA_TYPE= "com.fenvolia.autoapps.EXTRA_DATA_TYPE";
    public static final String EXTRA_DATA= "com.fenvolia.autoapps.EXTRA_DATA";
    public static final String EXTRA_IS_UNLOCKED= "com.fenvolia.autoapps.EXTRA_IS_UNLOCKED";
    public static final String EXTRA_VERSION_NAME = "com.fenvolia.autoapps.EXTRA_VERSION_NAME";
    public static final String EXTRA_COMMAND = "com.fenvolia.autoapps.EXTRA_COMMAND";

    /**
     * Sends the score together with this app's package name.
     */
    public static void sendAchievementsData(Context context, int score){
        BroadcastReceiverAutoAppsActionRequestArgumentsSendAchievementData requestArguments = new BroadcastReceiverAutoAppsActionRequestArgumentsSendAchievementData(score,context.getPackageName());
        new BroadcastReceiverAutoAppsActionSendAchievementData(context).request(requestArguments);
    }


}
