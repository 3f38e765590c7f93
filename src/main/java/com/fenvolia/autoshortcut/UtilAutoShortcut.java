/*
 * Shared helpers: the lite check used by the screens and IsLite, plus the deprecation dialog and
 * notification. The screens show the dialog, and each fire of the action posts the notification.
 * AUTO_SHORTCUT_DEPRECATED is the title of both.
 */
package com.fenvolia.autoshortcut;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenvolia.common.billing.Util;
import com.fenvolia.common.genericactions.GenericAction;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.reactive.rx.util.DialogRx;

public class UtilAutoShortcut {

    public static final String AUTO_SHORTCUT_DEPRECATED = "AutoShortcut Deprecated";

    public static boolean isLite(Context context) {
        // A package name containing "pro" is never lite. Any other package is lite only if billing
        // Util.isLiteAutoApps also says so. For example, "com.fenvolia.autoshortcut" has no "pro",
        // so the result is that check's answer.
        boolean isLite = !context.getPackageName().contains("pro");
        if (isLite) {
            isLite = Util.isLiteAutoApps(context);
        }
        return isLite;
    }

    public static void showDeprecatedDialog(Activity activity){
        // Errors from the dialog stream go to handleSubscriptionNotifyErrors; the dialog's result
        // is not used.
        DialogRx.ok(activity, AUTO_SHORTCUT_DEPRECATED, "AutoShortcut is now fully integrated into Tasker.\n\nPlease use the \"Shortcut\" action in Tasker directly. Thank you!\n\nNote: you can continue using AutoShortcut if you really want to! :)")
                .subscribe(DialogRx.handleSubscriptionNotifyErrors());
    }

    public static void postDeprecatedNotification(Context context){
        // Tapping opens this app through GenericActionOpenCurrentApp and dismisses the
        // notification; it is posted at the highest priority and importance.
        new NotificationInfo(context)
                .setId("deprecatedautoapp")
                .setTitle(AUTO_SHORTCUT_DEPRECATED)
                .setText("AutoShortcut is now fully integrated into Tasker. Open the AutoShortcut app for more details. Long click this notification to disable it if needed.")
                .setAction(new GenericActionOpenCurrentApp())
                .setChannelName("Deprecation")
                .setPriority(Notification.PRIORITY_MAX)
                .setImportance(NotificationManager.IMPORTANCE_MAX)
                .setVibrationPattern("0,100,1000,300")
                .setDismissOnTouch(true)
                .notifyAutomaticType(false);
    }

    private static class GenericActionOpenCurrentApp extends GenericAction {
        @Override
        public void execute(Context context) {
            // Launches the package the given context belongs to, which is the app that posted the
            // notification.
            com.fenvolia.common.Util.launchApp(context, context.getPackageName());
        }
    }
}
