/*
 * Checks for and sells the app's unlock through in-app billing. onCreate shows a progress dialog,
 * reads the public key and trial options from its launch intent, and sets up an IabHelper. Once
 * setup succeeds it queries the inventory; if either the one-time SKU or the subscription SKU is
 * owned, it records that and finishes. Otherwise it offers a trial subscription or a one-time
 * purchase, or hands off to an external unlock app, and the purchase listener records success and
 * finishes. The static helpers build the launching intent and put lite-only preferences behind a
 * buy prompt.
 */
package com.fenvolia.common.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Advertisement;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.dialogs.DialogOkCancel;
import com.fenvolia.log.ActivityLogTabs;

public class ActivityBuyFullVersion extends Activity {
    final public static String FULL_VERSION_SKU = "full";
    public static final String FULL_VERSION_SUBSCRIPTION_SKU = "fullsub";
    final public static String PUBLIC_KEY = "publickey";
    private static final String SUBSCRIPTION_OPTION = "subscriptionoption";
    private static final String SUBSCRIPTION_OPTION_NUMBER_OF_DAYS = "subscriptionoptionnumberofdays";
    private static final String BUY_THROUGH_AUTOAPPS = "buythroughautoapps";
    String publicKey;
    /**
     * Shown as soon as the activity is created, and dismissed either when setup fails or when the
     * inventory query returns.
     */
    ProgressDialog progressPurchase = null;
    /**
     * Set to this activity in onCreate and used as the context by the listeners and dialogs.
     */
    private Activity context;
    /**
     * Created in onCreate before setup starts. onActivityResult dereferences it, so it must exist
     * before any result arrives.
     */
    IabHelper mHelper;

    /**
     * Every purchase log line goes under the "Purchase" category.
     */
    private void insertLogBuy(String message) {
        ActivityLogTabs.insertLog(context, message, "Purchase");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        progressPurchase = new ProgressDialog(context);
        progressPurchase.setTitle("Checking purchase...");
        progressPurchase.show();
        publicKey = getIntent().getStringExtra(PUBLIC_KEY);
        // Missing extras fall back to no trial, a 7 day trial length, and the in-app path rather
        // than the external unlock app.
        final boolean hasTrial = getIntent().getBooleanExtra(SUBSCRIPTION_OPTION, false);
        final int numberOfDays = getIntent().getIntExtra(SUBSCRIPTION_OPTION_NUMBER_OF_DAYS, 7);
        final boolean shouldUseAutoApps = getIntent().getBooleanExtra(BUY_THROUGH_AUTOAPPS, false);

        mHelper = new IabHelper(this, publicKey);
        insertLogBuy("Starting Purchase Activity");
        // Setup finishes asynchronously, and no later step of the flow starts until this callback
        // runs.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On failure the progress dialog is dismissed and the message is both logged and
                // shown. The activity finishes only when the user confirms the dialog.
                if (!result.isSuccess()) {
                    String message = "Can't do in app purchases on this device... Sorry!\n\n" + result.getMessage();
                    insertLogBuy(message);
                    com.fenvolia.common.Util.dismissDialog(progressPurchase);
                    DialogOk.show(context, "Billing not supported",
                            message,
                            new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }
                    );
                } else {
                    try {
                        insertLogBuy("Checking purchases");
                        // An IllegalStateException thrown here is reported in a dialog posted
                        // through UIHandler, asking the user to retry, rather than ending setup.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IllegalStateException e) {
                        UIHandler uiHandler = new UIHandler();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogOk.show(context, "In Progress...", "Another operation is in progress.\n\nPlease try again and if it strill doesn't work please contact me.\n\nThank you.");
                            }
                        });
                    }
                }
            }


            // Listener that's called when we finish querying the items and subscriptions we own
            IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // Dismissed first so the progress dialog disappears whichever branch follows.
                    com.fenvolia.common.Util.dismissDialog(progressPurchase);
                    if (result.isFailure()) {
                        String message = "Purchase not successful... " + result.getMessage();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        insertLogBuy(message);
                        finish();
                    } else {
                        // Owning either the one-time SKU or the subscription SKU counts as full.
                        // The flag is written on both outcomes, so when neither is owned the
                        // stored flag becomes false.
                        boolean fullBought = inventory.hasPurchase(FULL_VERSION_SKU) || inventory.hasPurchase(FULL_VERSION_SUBSCRIPTION_SKU);
                        Util.setFullBought(context, fullBought);
                        if (fullBought) {
                            Toast.makeText(context, "Full version already bought. Unlocking...", Toast.LENGTH_LONG).show();
                            insertLogBuy("Full version already bought. Unlocking...");
                            finish();
                        } else {
                            // One listener instance serves both the trial choice and the purchase
                            // choice below.
                            IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = getPurchaseFinishedListener();
                            // With a trial on offer, the first button starts the subscription flow
                            // and the second the one-time purchase. Without a trial, the purchase
                            // path runs directly.
                            if (hasTrial)
                                Dialog2Choices.show(
                                        context,
                                        "Trial",
                                        "Would you like to trial the app and unlock it for free for " + numberOfDays + " days?\n\n" +
                                                "After the " + numberOfDays + " days are up you can either subscribe to the app " +
                                                "for a monthly fee, or simply buy the unlock key to activate it permanently.",
                                        "Trial",
                                        "Purchase",
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                launchTrialPurchasing();
                                            }
                                        },
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                unlockFullVersion(shouldUseAutoApps, purchaseFinishedListener);
                                            }
                                        }
                                );
                            else {
                                unlockFullVersion(shouldUseAutoApps, purchaseFinishedListener);
                            }
                        }
                    }
                }

                // The external unlock path returns before any billing flow starts. Otherwise the
                // one-time SKU flow is launched with request code 10001, the same code the
                // subscription flow uses, and an empty payload.
                public void unlockFullVersion(boolean shouldUseAutoApps, IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {
                    if (shouldUseAutoApps) {
                        purchaseThroughAutoApps();
                        return;
                    }
                    mHelper.launchPurchaseFlow(context, FULL_VERSION_SKU, 10001, purchaseFinishedListener, "", false);
                }
            };
        });
    }

    /**
     * If the hub package is installed, a dialog explains it, and on OK an explicit intent opens
     * its main activity with this app's package name as an extra. If it is not installed, OK opens
     * its market listing instead. Both paths log the branch taken, track an analytics event and
     * finish this activity only after the dialog is confirmed.
     */
    public void purchaseThroughAutoApps() {
        insertLogBuy("Going through AutoApps");
        if (com.fenvolia.common.Util.isAppInstalled(context, "com.fenvolia.autoappshub")) {
            insertLogBuy("AutoApps is installed");
            DialogOk.show(context, "Unlock", "AutoApps serves as an unlock key to get access to the full version of this app.\n\nNo subscription necessary.\n\nOpening 'AutoApps' app so you can unlock this app there.", new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.fenvolia.autoappshub", "com.fenvolia.autoappshub.activity.ActivityMain"));
                    intent.putExtra("com.fenvolia.common.EXTRA_PACKAGE_NAME", context.getPackageName());
                    startActivity(intent);
                    Analytics.trackEvent(context, "GetFullVersion", "AutoApps", "Installed");
                    finish();
                }
            });
        } else {
            insertLogBuy("AutoApps is not installed");
            DialogOk.show(context, "Unlock", "To unlock this app, get the AutoApps app.\n\nThere you can unlock every Tasker Plugin by this developer and access other cool AutoApps related features!\n\nNo subscription necessary.\n\nCick OK to get it now!", new Runnable() {
                @Override
                public void run() {
                    startActivity(Advertisement.getFullVersionFromMarketIntent("com.fenvolia.autoappshub"));
                    Analytics.trackEvent(context, "GetFullVersion", "AutoApps", "Not Installed");
                    finish();
                }
            });
        }
    }

    /**
     * The helper gets first claim on every result, and only results it reports as unhandled reach
     * the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the subscription flow with the default purchase listener.
     */
    public void launchTrialPurchasing() {
        launchTrialPurchasing(null);
    }

    public void launchTrialPurchasing(IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {
        // A null listener is replaced by a fresh one from getPurchaseFinishedListener, so the flow
        // always has a callback.
        if (purchaseFinishedListener == null)
            purchaseFinishedListener = getPurchaseFinishedListener();
        mHelper.launchSubscriptionPurchaseFlow(context, FULL_VERSION_SUBSCRIPTION_SKU, 10001, purchaseFinishedListener, "", false);
    }

    /**
     * Callback for when a purchase is finished
     */
    public IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener() {
        // On failure a toast shows the message. On success the flag is set only when the purchased
        // SKU is one of the two full-version SKUs. The activity finishes in every case, including
        // a success with any other SKU.
        return new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    Toast.makeText(context, "Purchase not successful... " + result.getMessage(), Toast.LENGTH_SHORT).show();
                } else if (purchase.getSku().equals(FULL_VERSION_SKU) || purchase.getSku().equals(FULL_VERSION_SUBSCRIPTION_SKU)) {
                    // bought the full version
                    DialogOk.show(context, "Success!", "You are now running the full version!");
                    Util.setFullBought(context, true);
                }
                finish();
            }
        };
    }

    /**
     * Has an effect only for lite builds. Each resource id in preferences is turned into a key,
     * and that preference gets a click handler which asks whether to buy and, on confirm, starts
     * this activity. Each key must match an existing preference, because findPreference's result
     * is used directly. Returning true marks the click as handled.
     */
    public static void setFullVersionClickHandlers(final PreferenceActivity context, final String publicKey, int[] preferences, final boolean isLite, final boolean shouldBuyThroughAutoApps) {
        if (isLite) {
            for (int pref : preferences) {
                context.findPreference(context.getString(pref)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (isLite) {
                            DialogOkCancel.show(context, "Not supported", "Can only be used in the full version. Buy now?", new Runnable() {
                                @Override
                                public void run() {
                                    startBuyFullVersionActivity(context, publicKey, shouldBuyThroughAutoApps);
                                }
                            });
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Shorthand with no trial option and no day count.
     */
    public static void startBuyFullVersionActivity(Context context, final String publicKey, boolean shouldBuyThroughAutoApps) {
        startBuyFullVersionActivity(context, publicKey, false, null, shouldBuyThroughAutoApps);
    }

    public static void startBuyFullVersionActivity(Context context, final String publicKey, boolean hasSubscriptionOption, Integer numberOfDaysSubscriptionOption, boolean shouldBuyThroughAutoApps) {
        context.startActivity(getBuyFullVersionActivityIntent(context, publicKey, hasSubscriptionOption, numberOfDaysSubscriptionOption, shouldBuyThroughAutoApps));
    }

    /**
     * Packs the options under the keys onCreate reads back. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it.
     */
    public static Intent getBuyFullVersionActivityIntent(Context context, final String publicKey, boolean hasSubscriptionOption, Integer numberOfDaysSubscriptionOption, boolean shouldBuyThroughAutoApps) {
        Intent intent = new Intent(context, ActivityBuyFullVersion.class);
        intent.putExtra(ActivityBuyFullVersion.PUBLIC_KEY, publicKey);
        intent.putExtra(ActivityBuyFullVersion.SUBSCRIPTION_OPTION, hasSubscriptionOption);
        intent.putExtra(ActivityBuyFullVersion.SUBSCRIPTION_OPTION_NUMBER_OF_DAYS, numberOfDaysSubscriptionOption);
        intent.putExtra(ActivityBuyFullVersion.BUY_THROUGH_AUTOAPPS, shouldBuyThroughAutoApps);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The title and buttons depend on the trial option, and a null day count is shown as 7,
     * matching the default in onCreate. For example, with a trial and null days the prompt reads
     * "Get free 7 day trial..." with the buttons "Trial" and "Unlock Key". The first starts this
     * activity and the second opens the market page for separateFullVersionPackage. On the
     * external unlock path the prompt is skipped and the activity starts directly.
     */
    public static void showDialogInAppOrSeparate(final Context context, final String separateFullVersionPackage, final String publicKey, final boolean hasSubscriptionOption, final Integer numberOfDaysSubscriptionOption, final boolean shouldBuyThroughAutoApps) {
        try {
            String title = hasSubscriptionOption ? "Unlock options" : "Full options";
            String message = hasSubscriptionOption ? "Get free " + (numberOfDaysSubscriptionOption == null ? 7 : numberOfDaysSubscriptionOption) + " day trial to unlock the app or buy unlock key from Google Play?" : "Get full version in-app, or get a separate app from Google Play?";
            String yes = hasSubscriptionOption ? "Trial" : "In-App";
            String no = hasSubscriptionOption ? "Unlock Key" : "Separate";

            if (!shouldBuyThroughAutoApps) {
                Dialog2Choices.show(context, title, message, yes, no, new Runnable() {
                            @Override
                            public void run() {
                                startBuyFullVersionActivity(context, publicKey, hasSubscriptionOption, numberOfDaysSubscriptionOption, shouldBuyThroughAutoApps);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                context.startActivity(Advertisement.getFullVersionFromMarketIntent(separateFullVersionPackage));
                            }
                        }
                );
            } else {
                startBuyFullVersionActivity(context, publicKey, hasSubscriptionOption, numberOfDaysSubscriptionOption, shouldBuyThroughAutoApps);
            }
        } catch (WindowManager.BadTokenException e) {
            Toast.makeText(context, "Buy full version cancelled", Toast.LENGTH_SHORT).show();
        }
    }
}
