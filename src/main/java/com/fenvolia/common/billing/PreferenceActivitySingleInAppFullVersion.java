/*
 * Preference activity base for plugin configuration screens that adds a lite/full-version gate and
 * a request to exempt the app from battery optimizations (Doze). When the screen is created,
 * doAfterOnCreated asks for the Doze exemption and shows the help dialog once per screen class. It
 * then stores the licensing key in screen preferences and checks the license asynchronously, and a
 * full license dismisses any ad dialog and may finish the screen with its result. After ads close,
 * lite users are offered an unlock path chosen by offerTrial and
 * getSeparateFullVersionPackageName. The static Doze helpers chain the state check into intent
 * preparation and then into an Rx dialog flow, and subclasses tune behaviour through the protected
 * hook methods at the end.
 */
package com.fenvolia.common.billing;

import android.Manifest.permission;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.dialogs.DialogInfo;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.dialogs.DialogOkCancel;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.reactive.rx.startactivityforresult.ArgsStartActivityForResultEasy;
import com.fenvolia.reactive.rx.startactivityforresult.RxStartActivityForResultKt;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.UtilRx;

import io.reactivex.Single;

/**
 * TIntent is the plugin intent type handled by PreferenceActivitySingle; the class is abstract, so
 * each configuration screen subclasses it and overrides the hooks it needs.
 */
public abstract class PreferenceActivitySingleInAppFullVersion<TIntent extends IntentTaskerPlugin> extends PreferenceActivitySingle<TIntent> {
    /**
     * Base64 key handed to Util.isLite and the purchase dialogs through getPublicKey; a subclass
     * supplies a different key by overriding getPublicKey rather than this constant.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqrKJS0nWb1xXWJVBCOICp5PHQ8bj6jUfJFeT8IOE2gp3bvDQadPm/SiLQeyNv4sl2x0jH6RVTPYGR1PqGr5HAiQWLA3K1uVl+T2HuUUnJiTuG0vdBsoT0nXCmST7wS29VjsfuWCFlQ5Mv3Qu1nE/mklZCvIqsS49ROGdyucVmLWS3aGvzHlyJxMWNxzAh83D+GFOr1mjPS1je3uFQjrooUun3yleQ6nE0N62CnGzGkHBRcUymIY5toLGhC1iNjKS7ERi8d+0RUoL6OzEqMJ1U9GSD0y8gh4jdjJawO+3IzVAkuSHnRCtcuoLYXto3P3GsSnYf2/knH+tYgPGJu+UEwIDAQAB";

    ProgressDialog progressPurchase = null;

    /**
     * The two old-API values tell apart pre-Lollipop devices from API 21 and 22, where
     * PowerManager.isIgnoringBatteryOptimizations (added in API 23) cannot be called.
     */
    public static enum WhiteListedInBatteryOptimizations {
        WHITE_LISTED,
        NOT_WHITE_LISTED,
        ERROR_GETTING_STATE,
        UNKNOWN_TOO_OLD_ANDROID_API_FOR_CHECKING,
        IRRELEVANT_OLD_ANDROID_API
    }

    /**
     * API level is tested before PowerManager is touched, so isIgnoringBatteryOptimizations is
     * only reached on API 23 or higher; for example a device on API 22 gets
     * UNKNOWN_TOO_OLD_ANDROID_API_FOR_CHECKING.
     */
    public static WhiteListedInBatteryOptimizations getIfAppIsWhiteListedFromBatteryOptimizations(Context context, String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return WhiteListedInBatteryOptimizations.IRRELEVANT_OLD_ANDROID_API;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return WhiteListedInBatteryOptimizations.UNKNOWN_TOO_OLD_ANDROID_API_FOR_CHECKING;
        PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
        // getSystemService may return null, which is reported as a state instead of causing a
        // NullPointerException.
        if (powerManager == null) return WhiteListedInBatteryOptimizations.ERROR_GETTING_STATE;
        return powerManager.isIgnoringBatteryOptimizations(packageName) ?
                WhiteListedInBatteryOptimizations.WHITE_LISTED : WhiteListedInBatteryOptimizations.NOT_WHITE_LISTED;
    }

    /**
     * Returns null when no screen should be opened: before Lollipop, without the permission, for
     * the two old-API states, or when already exempt and the flag is false. The flag only switches
     * the exempt case to the general list of all apps.
     */
    public static Intent prepareIntentForWhiteListingOfBatteryOptimization(Context context, String packageName, boolean ifAlreadyWhiteListendShowTheDialogToChooseAnyApp) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;
        if (ContextCompat.checkSelfPermission(context, permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) == PackageManager.PERMISSION_DENIED)
            return null;
        WhiteListedInBatteryOptimizations isAppWhiteListedFromBatteryOptimizations = getIfAppIsWhiteListedFromBatteryOptimizations(context, packageName);
        Intent intent = null;
        switch (isAppWhiteListedFromBatteryOptimizations) {
            case WHITE_LISTED:
                if (ifAlreadyWhiteListendShowTheDialogToChooseAnyApp) {
                    intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                }
                break;
            case NOT_WHITE_LISTED:
                intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The package URI aims the system request dialog at this one app.
                intent.setData(Uri.parse("package:" + packageName));
                break;
        }
        return intent;
    }

    /**
     * Emits false without any UI when the flag is off or no intent is needed; otherwise it emits
     * true only after the user confirms and the settings screen returns without throwing.
     */
    public static Single<Boolean> requestDozeIgnoreIfNeeded(Activity activity, boolean requestDozeIfProcessing) {
        if (!requestDozeIfProcessing) return Single.just(false);
        Intent intent = PreferenceActivitySingleInAppFullVersion.prepareIntentForWhiteListingOfBatteryOptimization(activity, activity.getPackageName(), false);
        if (intent == null)
            return Single.just(false);
        // A failing confirmation dialog is reported and turned into false, so the map step below
        // still runs and ends the chain with false.
        return DialogRx.okCancel(activity, "Run in the Background", PreferenceActivitySingleInAppFullVersion.getIgnoreDozeMessage())
                .observeOn(UtilRx.getBackgroundThread())
                .subscribeOn(UtilRx.getBackgroundThread())
                .onErrorResumeNext(throwable -> {
                    DialogRx.handleError(throwable);
                    return Single.just(false);
                })
                .map(ok -> {
                            // This lambda runs on the scheduler chosen by observeOn, so the
                            // blockingGet waits inside it do not run on the thread that
                            // subscribed.
                            if (!ok) return false;
                            try {
                                try {
                                    // The mapper passes the result through unchanged and the value
                                    // is not read here; blockingGet only waits until the settings
                                    // screen has returned.
                                    RxStartActivityForResultKt.startActivityForResultEasy(new ArgsStartActivityForResultEasy<>(311, intent, result -> result, intent))
                                            .blockingGet();
                                    Boolean viewFaq = DialogRx.yesNo(activity, "Run in the Background", "Thank you.\n\nOn top of standard battery optimizations, different Android vendors apply different 'optimizations' to their devices, which can kill apps in the background.\n\nIt is strongly advised that you follow the needed steps to make sure Tasker and AutoApps are not killed.\n\nCheck these steps now?").blockingGet();
                                    // The null check guards the unboxing of the Boolean from the
                                    // yes/no dialog.
                                    if (viewFaq != null && viewFaq) {
                                        com.fenvolia.common.Util.openUrl(activity, "https://tasker.joaoapps.com/userguide/en/faqs/faq-problem.html#00");
                                    }
                                    return true;
                                } catch (Exception ex) {
                                    DialogRx.handleError(ex);
                                    return false;
                                }
                            } catch (Throwable ex) {
                                DialogRx.handleError(ex);
                                com.fenvolia.common.Util.showToastWithIconLong(activity, "Couldn't enable on this device.");
                            }
                            return false;
                        }
                );
    }

    @NonNull
    public static String getIgnoreDozeMessage() {
        // The message names the running app through Util.getCurrentAppName.
        return "Since this action may be blocked by Doze while running, it may not work correctly if " + com.fenvolia.common.Util.getCurrentAppName() + " isn't allowed to override Doze.\n\nGive it access to ignore Doze?";
    }

    /**
     * Delegates to super.finishWithTaskerIntent only when shouldFinishWithTaskerIntentAfterAds
     * allows it, and otherwise returns false without finishing.
     */
    public boolean finishIfIsNoPreferenceActivity() {
        if (shouldFinishWithTaskerIntentAfterAds()) {
            return super.finishWithTaskerIntent();
        }
        return false;
    }

    @Override
    protected void notifyException(Throwable ex) {
        com.fenvolia.common.Util.notifyException(context, ex);
    }

    public void requestDozeIgnoreIfNeeded() {
        // The showDozeIgnoreRequest hook decides whether anything is shown, and
        // DialogRx.handleSubscription consumes the result and any error.
        PreferenceActivitySingleInAppFullVersion.requestDozeIgnoreIfNeeded(this, showDozeIgnoreRequest()).subscribe(DialogRx.handleSubscription());

    }

    @Override
    protected void doAfterOnCreated() {
        super.doAfterOnCreated();
        requestDozeIgnoreIfNeeded();
        if (showHelpScreenOnTheFirstTime()) {
            // The class name is part of the key, so each subclass screen records its first help
            // view separately.
            String key = "helpfirsttimee" + this.getClass().getName();
            if (!Preferences.getScreenPreferenceBoolean(context, key)) {
                showDialogInfo(true);
                // The flag is written right after the dialog opens, so later launches of the same
                // screen skip it even if the dialog was closed at once.
                Preferences.setScreenPreference(context, key, true);
            }
        }
        // The key is saved before the license check below, whose callback runs later.
        Preferences.setScreenPreference(this, "publickeysetting", getPublicKey());
        isLiteWithCheck(lite -> {
            if (!lite) {
                // dialogAds comes from the superclass and is null when no ad dialog was created.
                if (dialogAds != null)
                    com.fenvolia.common.Util.dismissDialog(dialogAds);
                finishIfIsNoPreferenceActivity();
            }
        });
    }

    @Override
    protected void doAfterClosingAds() {
        // Only lite users get the unlock prompt; with a full license this callback does nothing.
        isLiteWithCheck(lite -> {
            if (lite) {
                String seperateFullVersionPackage = getSeparateFullVersionPackageName();
                DialogOkCancel.show(context, "Unlock", "Unlock app now?", new Runnable() {
                    @Override
                    public void run() {
                        // With the default hooks (offerTrial false, no separate package) this
                        // reaches the else-branch and shows "Get full version now to disable these
                        // ads?"; a non-null package instead opens showDialogInAppOrSeparate with
                        // the trial flag false.
                        if (offerTrial()) {
                            ActivityBuyFullVersion.showDialogInAppOrSeparate(PreferenceActivitySingleInAppFullVersion.this, seperateFullVersionPackage, getPublicKey(), true, getNumberOfTrialDays(), shouldPurchaseThroughAutoApps());
                        } else {
                            if (seperateFullVersionPackage == null) {
                                DialogOkCancel.show(PreferenceActivitySingleInAppFullVersion.this, "Full Version", getFullVersionSentence(), (dialog) -> {
                                            com.fenvolia.common.Util.dismissDialog(dialog);
                                            ActivityBuyFullVersion.startBuyFullVersionActivity(PreferenceActivitySingleInAppFullVersion.this, getPublicKey(), shouldPurchaseThroughAutoApps());
                                        },
                                        dialog -> {
                                            // Cancelling the offer still finishes the screen when
                                            // finishIfIsNoPreferenceActivity allows it.
                                            finishIfIsNoPreferenceActivity();
                                        }
                                );
                            } else {
                                ActivityBuyFullVersion.showDialogInAppOrSeparate(PreferenceActivitySingleInAppFullVersion.this, seperateFullVersionPackage, getPublicKey(), false, getNumberOfTrialDays(), shouldPurchaseThroughAutoApps());

                            }
                        }
                    }
                });
            }
        });
    }

    public String getFullVersionSentence() {
        // With the default getFullVersionBenefits this reads "Get full version now to disable
        // these ads?".
        return "Get full version now to " + getFullVersionBenefits() + "?";
    }

    public String getTrialVersionSentence() {
        // The day count is part of the literal text, so an override of getNumberOfTrialDays does
        // not change this sentence.
        return "Get 7 day trial of full version now to " + getFullVersionBenefits() + "?";
    }

    protected boolean isLite() {
        // Synchronous check against the key from getPublicKey; isLiteWithCheck is the callback
        // form used during creation.
        return Util.isLite(this, getPublicKey());
    }

    public void isLiteWithCheck(Action<Boolean> result) {
        Util.isLite(this, getPublicKey(), result);
    }

    @Override
    protected boolean shouldShowAds() {
        // With the default shouldPurchaseThroughAutoApps of true this is always false, while
        // shouldShowAdsAdmob still follows isLiteNoTrial.
        return isLiteNoTrial() && !shouldPurchaseThroughAutoApps();
    }

    @Override
    protected boolean shouldShowAdsAdmob() {
        return isLiteNoTrial();
    }

    /**
     * Hook that defaults to plain isLite; a subclass can override it to exclude trial users from
     * ads.
     */
    protected boolean isLiteNoTrial() {
        return isLite();
    }

    /**
     * Passed to showDialogInAppOrSeparate as the trial length.
     */
    protected Integer getNumberOfTrialDays() {
        return 7;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Accept returns the plugin result, cancel closes without one, and help opens the info
        // dialog without the one-time reminder.
        if (item.getItemId() == R.id.config_accept) {
            finishWithTaskerIntent();
            return true;
        } else if (item.getItemId() == R.id.config_cancel) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.config_help) {
            showDialogInfo(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * observeOnDismiss is true only on the first-time path from doAfterOnCreated; closing that
     * dialog then triggers a one-time hint.
     */
    protected void showDialogInfo(boolean observeOnDismiss) {
        DialogInfo dialogInfo = new DialogInfo(this);
        dialogInfo.show();
        if (observeOnDismiss) {
            dialogInfo.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // This key holds no class name, so the hint appears once for the whole app,
                    // unlike the per-screen help key.
                    com.fenvolia.common.Util.doOnceForAppLifetime(context, "reminduserthathecancheckdialoginfo", new Runnable() {
                        @Override
                        public void run() {
                            DialogOk.show(context, "Info Always Available", "You can always click the (i) icon on the top right over there to find out more about the particular condition/action you're configuring.\n\nJust FYI ;)");
                        }
                    });

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items from getMenuResId are added before super.onCreateOptionsMenu runs.
        getMenuInflater().inflate(getMenuResId(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected int getMenuResId() {
        return R.menu.menu_info_tasker;
    }

    protected String getFullVersionBenefits() {
        return "disable these ads";
    }

    protected String getPublicKey() {
        return PUBLIC_KEY;
    }

    protected String getSeparateFullVersionPackageName() {
        // Null routes unlocking through in-app purchase; a package name routes it to a separately
        // installed full version.
        return null;
    }

    /**
     * The remaining hooks hold the defaults: no trial, purchase through
     * shouldPurchaseThroughAutoApps, the Doze request on, and no first-time help.
     */
    protected boolean offerTrial() {
        return false;
    }

    protected boolean shouldPurchaseThroughAutoApps() {
        return true;
    }

    protected boolean showDozeIgnoreRequest() {
        return true;
    }

    protected boolean showHelpScreenOnTheFirstTime() {
        return false;
    }
}
