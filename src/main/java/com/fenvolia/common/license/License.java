/*
 * Runs a Play licensing check for a package and records the outcome as a boolean preference. A
 * constructor or init sets up a checker, shared by all instances, and a
 * LicenseCheckerCallbackFenvolia. Each check call puts the caller's runnables into that callback
 * before starting the check. The callback stores the answer, so isLicensed reads the last stored
 * result, defaulting to true. When retries are asked for, a retry runnable stands in as the
 * dont-allow action and starts new checks until the count runs out.
 */
package com.fenvolia.common.license;

import android.content.Context;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.ServerManagedPolicy;
import com.fenvolia.common.CallableWithCallbacks;
import com.fenvolia.common.Preferences;
import com.fenvolia.log.ActivityLogTabs;

import io.reactivex.Single;

public class License implements CallableWithCallbacks {
    /**
     * Static, so the first instance's context, key and package are used by every later instance;
     * initChecker only builds it while it is still null.
     */
    private static LicenseChecker mChecker;
    private Context context;
    private String packageName;
    private String publicKey;
    private LicenseCheckerCallbackFenvolia mLicenseCheckerCallback;
    private static byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0
    };
    public static final String IS_LICENSED = "islicensed";
    private static final String LICENSE = "License";
    /**
     * Set by each retrying check and read by the retry runnable to decide when to stop.
     */
    private int timesToRetyIfDontAllow = 0;
    /**
     * Shared by every retry of this instance and reset to 0 only when the retries run out.
     */
    private int retryCount = 0;

    private License(Context context, String packageName, String publicKey) {
        init(context, packageName, publicKey);
    }

    /**
     * The context is set before the thread body runs; with inNewThread false, thread.run() does
     * the work on the calling thread, so it is done when the constructor returns.
     */
    public License(final Context context, final String packageName, boolean inNewThread, final boolean checkRightAway, final String publicKey) {
        initContext(context);
        Thread thread = new Thread() {
            @Override
            public void run() {
                init(context, packageName, publicKey);
                if (checkRightAway) check();
            }
        };
        if (inNewThread)
            thread.start();
        else
            thread.run();

    }

    public License(Context context, final String publicKey) {
        this(context, context.getPackageName(), publicKey);
    }

    public License(Context context, boolean inNewThread, boolean checkRightAway, final String publicKey) {
        this(context, context.getPackageName(), inNewThread, checkRightAway, publicKey);
    }

    public static boolean isLicensed(Context context) {
        return Preferences.getScreenPreferenceBoolean(context, IS_LICENSED, true);
    }

    /**
     * packageName must be set before initChecker, because the checker is built with
     * this.packageName.
     */
    private void init(Context context, String packageName, String publicKey) {
        initContext(context);
        this.packageName = packageName;
        this.publicKey = publicKey;
        initChecker(context, publicKey);
        mLicenseCheckerCallback = new LicenseCheckerCallbackFenvolia(context);
    }

    /**
     * The policy's storage is tied to this app's package and the device's ANDROID_ID, while the
     * check itself is for this.packageName.
     */
    public void initChecker(Context context, String publicKey) {
        if (mChecker == null) {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mChecker = new LicenseChecker(context, new ServerManagedPolicy(context, new AESObfuscator(
                    SALT, context.getPackageName(), deviceId)),
                    publicKey,
                    this.packageName);
        }
    }

    private void initContext(Context context) {
        this.context = context;
    }

    public void checkNewThread() {
        new Thread() {
            @Override
            public void run() {
                check();
            }
        }.start();
    }


    public boolean check(Runnable runOnAllow, Runnable runOnDontAllow) {
        return check(runOnAllow, runOnDontAllow, 0);
    }

    /**
     * Emits true from the allow path and false once the final dont-allow action runs; a non-zero
     * count first retries through the overload below.
     */
    public Single<Boolean> check(int timeToRetryIfDontAllow) {
        return Single.create(emitter -> check(() -> emitter.onSuccess(true), () -> emitter.onSuccess(false), timeToRetryIfDontAllow));
    }

    /**
     * The return value is the result stored by earlier checks; the result of this check arrives
     * later through the callback. Example with 3 retries: the first three dont-allow answers raise
     * retryCount to 1, then 2, then reset it to 0 and put in runOnDontAllow. Each also starts a
     * new check after 3 s, so the fourth dont-allow answer runs runOnDontAllow, after four checks
     * in all.
     */
    public boolean check(final Runnable runOnAllow, final Runnable runOnDontAllow, int timesToRetyIfNotAllowed) {
        this.timesToRetyIfDontAllow = timesToRetyIfNotAllowed;
        mLicenseCheckerCallback.setRunOnAllow(runOnAllow);
        if (timesToRetyIfNotAllowed == 0)
            mLicenseCheckerCallback.setRunOnDontAllow(runOnDontAllow);
        else {

            Runnable retryRunnable = new Runnable() {

                @Override
                public void run() {
                    // Compares with the count minus one because the last allowed retry is started
                    // from the else branch.
                    if (retryCount < timesToRetyIfDontAllow - 1) {
                        retryCount++;
                        ActivityLogTabs.insertLicenseLog(context, "Retrying check license for " + context.getPackageName() + ". count " + retryCount);

                    } else {
                        ActivityLogTabs.insertLicenseLog(context, "Retried too many times for " + context.getPackageName() + ". setting to not allowed.");
                        retryCount = 0;
                        // From here on a dont-allow answer goes to the caller instead of retrying.
                        mLicenseCheckerCallback.setRunOnDontAllow(runOnDontAllow);
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException ignored) {
                            }
                            // Re-run in case the shared checker is still null; if it exists, this
                            // does nothing.
                            initChecker(context, publicKey);
                            mChecker.checkAccess(mLicenseCheckerCallback);

                        }
                    }.start();
                }
            };

            mLicenseCheckerCallback.setRunOnDontAllow(retryRunnable);
        }
        mChecker.checkAccess(mLicenseCheckerCallback);
        return isLicensed();
    }

    /**
     * Uses whatever runnables the callback already holds, so a run of this after a retrying check
     * can still retry or call old actions.
     */
    public boolean check() {
        mChecker.checkAccess(mLicenseCheckerCallback);
        return isLicensed();
    }

    public boolean isLicensed() {
        return Preferences.getScreenPreferenceBoolean(context, IS_LICENSED, true);
    }

    @Override
    public void call(Runnable runOnSuccess, Runnable runOnFailure) throws Exception {
        check(runOnSuccess, runOnFailure);
    }
}
