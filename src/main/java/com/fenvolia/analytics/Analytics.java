/*
 * Builds names for activity tracking and reports whether the app runs as its lite or full edition.
 * Shorter overloads fill the missing arguments with null and pass on to the widest overload of the
 * same method. The edition check combines a direct lite flag with two license lookups: one on the
 * app's own package name, one on that name plus ".unlock".
 */
package com.fenvolia.analytics;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.common.billing.Util;
import com.fenvolia.common.license.ServiceCheckLicense;
import com.fenvolia.common.tasker.BroadcastReceiverTasker;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

public class Analytics {
    public static final String CATEGORY_ALPHA = "Alpha";

    public static void trackActivity(Activity activity) {
        trackActivity(activity,null);
    }

    /**
     * With extra "Main" on activity class com.x.HomeActivity, the short name becomes
     * "HomeActivity.Main" and the long name "com.x.HomeActivity.Main". A null extra leaves the
     * plain class names.
     */
    public static void trackActivity(Activity activity, String extra) {
        Class<? extends Activity> clazz = activity.getClass();
        String name = clazz.getSimpleName();
        String fullName = clazz.getName();
        if (extra!=null){
            extra = "." + extra;
            name+=extra;
            fullName+=extra;
        }
        trackActivity(activity, name, fullName);
    }

    public static void trackActivity(Activity activity, String shortName, String longName) {
    }

    public static void trackBroadcastReceiverTasker(Context c, BroadcastReceiverTasker broadcastReceiverTasker, IntentTaskerPlugin intentTaskerPlugin, String extra) {
    }

    public static void trackEventGlobal(Context context, String category, String action) {
        trackEventGlobal(context, category, action, null);

    }

    public static void trackEventGlobal(Context context, String category, String action, String extra) {
    }

    public static void trackEvent(Context context, String category, String action) {
        trackEvent(context, category, action, null);
    }

    /**
     * The app counts as lite only when the direct lite flag is set and neither the package nor its
     * ".unlock" companion reports a license. A license on either one makes the result false.
     */
    private static boolean isLite(Context context) {
        String packageName = context.getPackageName();
        boolean isLiteDirect = Util.isLiteDirect(context);
        boolean isLicensedDefaultFalse = ServiceCheckLicense.isLicensedDefaultFalse(context, packageName);
        boolean couldntCheckUnlock = !ServiceCheckLicense.isLicensedDefaultFalse(context, packageName + ".unlock");
        boolean isLite = isLiteDirect && !isLicensedDefaultFalse && couldntCheckUnlock;
        return isLite;
    }

    /**
     * Runs both license lookups again on every call, because nothing is cached.
     */
    public static String getCustomDimension(Context context) {
        boolean isLite = isLite(context);
        if (isLite)
            return "lite";
        return "full";
    }
    public static void trackEvent(Context context, String category) {
        trackEvent(context, category, null,null);
    }
    public static void trackEvent(Context context, String category, String action, String label) {
    }

}
