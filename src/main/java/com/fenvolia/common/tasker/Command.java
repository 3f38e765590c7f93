/*
 * Sends a text command two ways: first through TaskerCommandKt, then to a companion package's
 * command service or, if that service does not resolve, through a broadcast request. On API 23 and
 * up, a missing send permission raises a notification whose action asks for the permission.
 */
package com.fenvolia.common.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvolia.autoapps.BroadcastReceiverAutoAppsActionRequestArgumentsSendCommand;
import com.fenvolia.autoapps.BroadcastReceiverAutoAppsActionSendCommand;
import com.fenvolia.common.TaskerCommandKt;
import com.fenvolia.common.genericactions.GenericAction;
import com.fenvolia.common8.Api;
import com.fenvolia.common8.ApiKt;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.reactive.ActivityBlankRxKt;

import kotlin.Unit;

public class Command extends AutoCommand {

    public Command(String command) {
        super(command);
    }

    public static final String EXTRA_COMMAND_TEXT = "EXTRA_COMMAND_TEXT";

    /**
     * Returns false for an empty command or when the companion package is not installed, else true
     * whether or not the first send succeeded.
     */
    public static boolean sendCommandToAutoApps(Context context, String command) {
        if(com.fenvolia.common.Util.isEmpty(command))
            return false;
        try {
            TaskerCommandKt.sendTaskerCommand(context, command);
        } catch (SecurityException e) {
            if (Api.isMin(23)) {
                new NotificationInfo(context).setId("RequestPermissionforTaskerCommands")
                        .setTitle("Tasker Commands")
                        .setText("Click here to grant permission to trigger the \"Command\" event in Tasker")
                        .setAction(new GenericActionRequestTaskerCommandsPermission())
                        .setChannelName("Tasker Commands")
                        .setPriority(2)
                        .setImportance(5)
                        .setVibrationPattern("0,100,1000,300")
                        .setDismissOnTouch(true).notifyAutomaticType();
            }
        } catch (Throwable e) {
        }
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which
            // the catch below turns into false; info is later used to start the service.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.fenvolia.autoappshub", 0);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.fenvolia.autoappshub", "com.fenvolia.autoappshub.service.ServiceAutoAppsCommands"));
            intent.putExtra(Command.EXTRA_COMMAND_TEXT, command);
            PackageManager pm = context.getPackageManager();
            // An empty query result means no such service component exists, so the command goes
            // through the broadcast receiver request instead.
            if (pm.queryIntentServices(intent, 0).size() == 0) {
                BroadcastReceiverAutoAppsActionRequestArgumentsSendCommand requestArguments = new BroadcastReceiverAutoAppsActionRequestArgumentsSendCommand(command);
                new BroadcastReceiverAutoAppsActionSendCommand(context).request(requestArguments);
            } else {
                ApiKt.startServiceDependingOnTargetApi(context, info, intent);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Notification action for the permission prompt; its work runs inside a blank activity because
     * requesting a permission needs an activity.
     */
    public static class GenericActionRequestTaskerCommandsPermission extends GenericAction {

        @Override
        public void execute(Context context) {
            ActivityBlankRxKt.doWithActivity(activityBlankRx -> {
                // When the helper says a dialog pointing to settings is due, this app's details
                // screen opens so the permission can be granted there; otherwise the runtime
                // prompt is shown with request code 123 and the request is recorded for that check
                // next time.
                if (com.fenvolia.common.UtilKt.shouldShowDialogDirectingToSettings(activityBlankRx,"net.dinglisch.android.tasker.PERMISSION_SEND_COMMAND")) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", activityBlankRx.getPackageName(), null);
                    intent.setData(uri);
                    activityBlankRx.startActivity(intent);
                }
                else {
                    activityBlankRx.requestPermissions(new String[]{"net.dinglisch.android.tasker.PERMISSION_SEND_COMMAND"}, 123);
                    com.fenvolia.common.UtilKt.setUserWasAskedPermission("net.dinglisch.android.tasker.PERMISSION_SEND_COMMAND");
                }
                // The lambda implements a Kotlin function type returning Unit.
                return Unit.INSTANCE;
            });


        }
    }
}
