package com.fenvolia.common.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * STAND-IN for the in-app billing helper that talks to the Play Store billing service. Billing
 * services are not rebuilt in this build, so this helper always answers UNPAID:
 * <ul>
 * <li>setup succeeds (there is a helper to talk to);</li>
 * <li>every inventory query finds no purchases and no sku details;</li>
 * <li>every purchase or subscription flow ends at once without completing: its listener gets a
 * failed result (BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) and no purchase;</li>
 * <li>consuming fails, as nothing is owned.</li>
 * </ul>
 * No start, setting, intent or key makes it report a purchase.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";
    private static final String NO_BILLING_SERVICE = "No billing service in this build: purchases can't be made";

    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * @param base64PublicKey the app's licence key, which would check purchase signatures; no
     *                        purchase ever comes here, so it is not used
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Called when the billing service goes away. There is no service here, so it is never called.
     */
    protected void onServiceDisconnected() {
    }

    /**
     * Answers at once, on the calling thread: setup succeeded.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Answers on the main thread, after this returns: an empty inventory.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory()));
    }

    /**
     * Nothing is owned and no sku details are known: always an empty inventory.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkNotDisposed();
        return new Inventory();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, boolean flowOption) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, "", flowOption);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData, boolean flowOption) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData, flowOption);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, boolean flowOption) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, "", flowOption);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData, boolean flowOption) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData, flowOption);
    }

    /**
     * Starts no purchase screen: the listener hears at once, on the calling thread, that billing
     * is unavailable, with no purchase. extraData and flowOption go with a real flow and are not
     * read here.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData, boolean flowOption) {
        checkNotDisposed();
        if (listener != null)
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, NO_BILLING_SERVICE), null);
    }

    /**
     * No purchase screen is ever started, so no activity result is this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Nothing is owned, so there is nothing to consume.
     */
    public void consume(Purchase purchase) throws IabException {
        checkNotDisposed();
        String sku = purchase == null ? null : purchase.getSku();
        throw new IabException(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Can't consume " + sku + ": not owned");
    }

    public void dispose() {
        mDisposed = true;
    }

    public boolean isDisposed() {
        return mDisposed;
    }

    private void checkNotDisposed() {
        if (mDisposed)
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    /**
     * A readable description of a billing response code.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0:
                return "OK";
            case 1:
            case -1005:
                return "User cancelled";
            case 2:
                return "Service unavailable";
            case 3:
                return "Billing unavailable";
            case 4:
                return "Item unavailable";
            case 5:
                return "Developer error";
            case 6:
                return "Error";
            case 7:
                return "Item already owned";
            case 8:
                return "Item not owned";
            default:
                return "Unknown response code: " + code;
        }
    }
}
