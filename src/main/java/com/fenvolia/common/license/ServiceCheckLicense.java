/*
 * Lets one app ask another installed app to confirm its license, acting both as the side that asks
 * and the side that answers. forceCheckLicenses starts this service in the target package with the
 * caller's package and a public key. There onStart runs License.check with three retries and
 * starts this service back in the caller with IS_LICENSED or IS_NOT_LICENSED set to its own
 * package name. The caller's onStart stores a per-package flag and time and posts an UnlockStatus
 * on the default EventBus. The Single returned by forceCheckLicenses waits for that status.
 */
package com.fenvolia.common.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.Util;
import com.fenvolia.common8.ApiKt;
import com.fenvolia.log.ActivityLogTabs;
import com.fenvolia.reactive.rx.event.EventSingleRx;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceCheckLicense extends Service {

    public static final String CALLBACK_SERVICE_PACKAGE = "callbackservice";
    /**
     * Both apps must have this service under this exact class name, since each side starts it by
     * name in the other's package.
     */
    public static final String CALLBACK_SERVICE_CLASS = "com.fenvolia.common.license.ServiceCheckLicense";
    private static final String LICENSE = "License";
    public static final int LITE_VERSION_NOTIFICATION_ID = 12321;
    private static final String LITE_CACHED = "liteCached";
    private static final String LITE_CHECKING_BABY = "liteCheckingBaby";
    public static final String LICENSED_APP_PUBLIC_KEY = "blaslsi";
    public static final String IS_NOT_LICENSED = "isnotlicensed";
    public static final String IS_LICENSED = "islicensed";

    /**
     * Sends the news twice: a local broadcast with no extra for this process, and a system-wide
     * broadcast that carries this package name.
     */
    public static void broadcastFullUnlocked(Context context) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent broadcast = new Intent(IS_LICENSED);
        broadcastManager.sendBroadcast(broadcast);
        broadcast = new Intent(IS_LICENSED);
        broadcast.putExtra(IS_LICENSED, context.getPackageName());
        context.sendBroadcast(broadcast);
    }

    /**
     * The key is IS_LICENSED followed by the package name. The time is stored only on success, so
     * checkLicences ages the result from the last success.
     */
    private static void setLicensed(Context context, String packageName, boolean isLicensed) {
        String licenseName = getLicensedPref(packageName);
        Preferences.setScreenPreference(context, licenseName, isLicensed);
        if (isLicensed) {
            String licenseTimeName = getLicensedTimePref(packageName);
            Preferences.setScreenPreferenceNow(context, licenseTimeName);
        }
    }

    public static boolean isLicensedDefaultFalse(Context context, String packageName) {
        String licenseName = getLicensedPref(packageName);
        return Preferences.getScreenPreferenceBoolean(context, licenseName, false);
    }

    public static boolean isLicensedDefaultTrue(Context context, String packageName) {
        String licenseName = getLicensedPref(packageName);
        return Preferences.getScreenPreferenceBoolean(context, licenseName, true);
    }

    public static boolean isLicensed(Context context, String packageName, boolean defaultValue) {
        String pref = getLicensedPref(packageName);
        return Preferences.getScreenPreferenceBoolean(context, pref, defaultValue);
    }

    /**
     * A stored success less than 7 days old is posted at once; anything else, including no stored
     * value, starts a new check whose result or error is handled asynchronously.
     */
    public static void checkLicences(Context context, String packageName, String publicKey) {
        boolean licensed = isLicensedDefaultFalse(context, packageName);
        boolean olderThanAWeek = Preferences.hasPassedDays(context, getLicensedTimePref(packageName), 7, false);
        if (licensed && !olderThanAWeek)
            broadcastEventUnlockStatus(new UnlockStatus(UnlockStatusResult.Licensed, null));
        else
            forceCheckLicenses(context, packageName, publicKey).subscribe(ServiceCheckLicense::broadcastEventUnlockStatus, DialogRx::handleError);
    }

    /**
     * A missing package is stored as unlicensed. Having no connection gives CantCheck and leaves
     * the stored flag alone. Otherwise the Single is built before the service is started and fails
     * with a timeout error if no UnlockStatus arrives within 20 s.
     */
    public static Single<UnlockStatus> forceCheckLicenses(Context context, String packageName, String publicKey) {
        if (!doesPackageExists(context, packageName)) {
            String message = packageName + " not present to check license";
            ActivityLogTabs.insertLicenseLog(context, message);
            setLicensed(context, packageName, false);
            return Single.just(new UnlockStatus(UnlockStatusResult.Unlicensed, message));
        }

        if (!Util.isThereInternetConnection(context)) {
            String message = "Can't check license for " + packageName + ": no internet connection.";
            ActivityLogTabs.insertLicenseLog(context, message);
            return Single.just(new UnlockStatus(UnlockStatusResult.CantCheck, message));
        }

        Intent intent = new Intent();
        intent.setClassName(packageName, CALLBACK_SERVICE_CLASS);
        intent.putExtra(CALLBACK_SERVICE_PACKAGE, context.getPackageName());
        intent.putExtra(LICENSED_APP_PUBLIC_KEY, publicKey);

        try {
            Single<UnlockStatus> result = EventSingleRx.get(new EventSingleRx<UnlockStatus>() {
                @Override
                @Subscribe(threadMode = ThreadMode.BACKGROUND)
                public void onReceiveEvent(UnlockStatus unlockStatus) {
                    super.onReceiveEvent(unlockStatus);
                }
            }).timeout(20, TimeUnit.SECONDS);
            context.startService(intent);
            ActivityLogTabs.insertLicenseLog(context, "Started License Checking service");
            return result;
        } catch (SecurityException e) {
            String message = "Cant' verify license: " + e.toString();
            ActivityLogTabs.insertLog(context, message, LICENSE);
            Log.v(LICENSE, message);
            return Single.just(new UnlockStatus(UnlockStatusResult.CantCheck, message));
        }
    }

    public static boolean doesPackageExists(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private static String getLicensedPref(String packageName) {
        return IS_LICENSED + packageName;
    }

    private static String getLicensedTimePref(String packageName) {
        return LICENSE_TIME + packageName;
    }

    public static final String LICENSE_TIME = "licenseTime";

    /**
     * Synchronized, and within 3 s of the last run it returns the cached answer, so bursts of
     * calls share one lookup. The result is true when the other app is not licensed.
     */
    public synchronized static boolean isLiteWithUnlocker(Context context, String packageName, String publicKey) {
        if (!Preferences.hasPassedSeconds(context, LITE_CHECKING_BABY, 3))
            return Preferences.getScreenPreferenceBoolean(context, LITE_CACHED);
        boolean result = !Util.otherAppLicensed(context, packageName, false, publicKey);
        Preferences.setScreenPreference(context, LITE_CACHED, result);
        Preferences.setScreenPreferenceNow(context, LITE_CHECKING_BABY);
        return result;
    }

    private static void broadcastEventUnlockStatus(UnlockStatus unlockStatus) {
        EventBus.getDefault().post(unlockStatus);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Request from another app: answer it by checking this app's own license and starting that
        // app's service with the result.
        if (intent.hasExtra(CALLBACK_SERVICE_PACKAGE) && intent.hasExtra(LICENSED_APP_PUBLIC_KEY)) {
            Log.v(LICENSE, "Received request from lite app");
            String publicKey = intent.getStringExtra(LICENSED_APP_PUBLIC_KEY);
            License license = new License(this, publicKey);
            String packageNameReceived = intent.getStringExtra(CALLBACK_SERVICE_PACKAGE);
            // Three retries here means up to four license checks before IS_NOT_LICENSED is sent
            // back.
            license.check(
                    () -> {
                        Intent intentStartService = new Intent();
                        intentStartService.setClassName(packageNameReceived, CALLBACK_SERVICE_CLASS);
                        intentStartService.putExtra(IS_LICENSED, getPackageName());
                        ApiKt.startServiceDependingOnTargetApi(this, intentStartService);
                    }, () -> {
                        Intent intentStartService = new Intent();
                        intentStartService.setClassName(packageNameReceived, CALLBACK_SERVICE_CLASS);
                        intentStartService.putExtra(IS_NOT_LICENSED, getPackageName());
                        ApiKt.startServiceDependingOnTargetApi(this, intentStartService);
                    }, 3);
        }
        // Reply side: the unlock broadcast, event and notification cancel happen only if this
        // app's own package flag was not already true, so repeated replies don't broadcast again.
        if (intent.hasExtra(IS_LICENSED)) {
            ActivityLogTabs.insertLicenseLog(this, "Received response from full version app: licensed");

            if (!isLicensedDefaultFalse(this, getPackageName())) {
                broadcastFullUnlocked(this);
                broadcastEventUnlockStatus(UnlockStatus.Companion.licensed());
                Util.cancelNotification(this, LITE_VERSION_NOTIFICATION_ID);
            }
            // Stored under the package that answered, not under this app's package.
            setLicensed(this, intent.getStringExtra(IS_LICENSED), true);
        }
        if (intent.hasExtra(IS_NOT_LICENSED)) {
            ActivityLogTabs.insertLicenseLog(this, "Received response from full version app: not licensed");
            setLicensed(this, intent.getStringExtra(IS_NOT_LICENSED), false);
            broadcastEventUnlockStatus(new UnlockStatus(UnlockStatusResult.Unlicensed, "Received response from full version app: not licensed"));
        }
        // Each start is handled in full above, so the service stops itself after every intent.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
