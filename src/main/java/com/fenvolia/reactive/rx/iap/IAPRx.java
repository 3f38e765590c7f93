/*
 * Wraps an IabHelper billing client in RxJava Singles and Observables for querying, buying and
 * consuming in-app items and subscriptions. Every billing operation first passes through init,
 * which sets up the shared helper once and records it in mHelper and isInited; dispose tears both
 * down again. Queries fetch an inventory and filter its purchases by sku and item type. Purchasing
 * reuses an existing purchase when one is found, otherwise it launches the purchase flow through a
 * fragment hosted on a blank activity. Higher-level flows chain usage counts, yes/no dialogs,
 * purchases and a thank-you dialog.
 */
package com.fenvolia.reactive.rx.iap;

import android.app.Activity;
import android.content.Intent;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.App;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.Util;
import com.fenvolia.common.billing.IabHelper;
import com.fenvolia.common.billing.IabResult;
import com.fenvolia.common.billing.Inventory;
import com.fenvolia.common.billing.Purchase;
import com.fenvolia.common.billing.SkuDetails;
import com.fenvolia.reactive.ActivityBlankRx;
import com.fenvolia.reactive.rx.startactivityforresult.ArgsStartActivityForResult;
import com.fenvolia.reactive.rx.startactivityforresult.RxStartActivityForResultGeneric;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.UtilRx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.SingleSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

public class IAPRx {

    public static final String CATEGORY_ANALYTICS_IAP = "IAP";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Passed both as the activity-result request code and to launchPurchaseFlow.
     */
    public static final int REQUEST_CODE_PURCHASE = 85;
    /**
     * Prefix of a per-sku preference key: the sku is appended, so sku "pro" is stored under
     * "OFFER_USER_TO_PURCHASEpro".
     */
    public static final String OFFER_USER_TO_PURCHASE = "OFFER_USER_TO_PURCHASE";
    /**
     * Read from a string resource in the constructor and handed to every IabHelper that init
     * builds.
     */
    private String LICENSE_KEY = null;
    private IabHelper mHelper;
    /**
     * Becomes true only after setup reports a passing response code; dispose sets it back to
     * false.
     */
    private boolean isInited = false;

    public IAPRx() {
        this.LICENSE_KEY = App.getContext().getString(com.fenvolia.common.R.string.public_key);
    }

    /**
     * Code 0 passes. Codes 1 and -1005 both become ExceptionIAPRxUserCancelled, always carrying
     * -1005, so a code of 1 surfaces as getErrorCode() == -1005. Any other code becomes a plain
     * ExceptionIAPRx carrying that code.
     */
    private static void checkResultCode(int resultCode) throws ExceptionIAPRx {
        switch (resultCode) {
            case 0:
                break;
            case 1:
            case -1005:
                throw new ExceptionIAPRxUserCancelled(-1005);
            default:
                throw new ExceptionIAPRx(resultCode);
        }
    }

    /**
     * Defaults to true, so the offer is shown until setOfferUserToPurchase(false, sku) has been
     * stored.
     */
    public static Boolean getOfferUserToPurchase(String sku) {
        return Preferences.getScreenPreferenceBoolean(App.getContext(), OFFER_USER_TO_PURCHASE + sku, true);
    }

    public static void setOfferUserToPurchase(Boolean offerToPurchase, String sku) {
        Preferences.setScreenPreference(App.getContext(), OFFER_USER_TO_PURCHASE + sku, offerToPurchase.booleanValue());
    }

    public Single<Purchase> offerToPurchaseInApp(Activity context, String sku, int numberOfUsesBeforeBuy, String message) {
        // Preferences.hasUsedXTimes receives a per-sku counter key, the threshold and the
        // already-bought check. A false result stays false through the map; a true one is replaced
        // by the stored offer flag. A refused offer or a "no" answer ends in DialogRx.cancelled(),
        // and a failing thank-you dialog still yields the purchase.
        return Preferences.hasUsedXTimes("askusertopurchaseiap" + sku, numberOfUsesBeforeBuy, hasBoughtInApp(sku))
                .map(hasUsedEnough -> hasUsedEnough ? IAPRx.getOfferUserToPurchase(sku) : hasUsedEnough)
                .flatMap(allowedToOffer -> allowedToOffer ? DialogRx.yesNo(context, "Support " + Util.getCurrentAppName(), message) : DialogRx.cancelled())
                .flatMap(buyResult -> buyResult ? purchaseInApp(sku) : DialogRx.cancelled())
                .flatMap(purchase ->
                        DialogRx.ok(context, "Thank you!", "Thank you very much! Your support is very much appreciated! :)")
                                .map(purchase1 -> purchase)
                                .onErrorResumeNext(Single.just(purchase))
                );
    }

    public Single<Boolean> hasBoughtInApp(String sku) {
        // Any error becomes false, including the NoSuchElementException that firstOrError raises
        // when no matching purchase exists.
        return queryPurchaseFirstInApp(sku)
                .map(purchase -> purchase != null)
                .onErrorResumeNext(Single.just(false));
    }

    private Single<IAPRx> init() {
        // Once setup has passed, the cached instance is returned at once without touching the
        // helper.
        if (isInited) return Single.just(this);
        // The setup below runs on the UtilRx background thread through subscribeOn.
        return Single.<IAPRx>create(emitter -> {
            mHelper = new IabHelper(App.getContext(), LICENSE_KEY) {
                @Override
                protected void onServiceDisconnected() {
                    // Blocks until dispose finishes. Since init is already done at this point,
                    // dispose only resets the state, so the next operation sets up a fresh helper.
                    IAPRx.this.dispose().blockingGet();
                }
            };
            mHelper.startSetup(result -> {
                try {
                    checkResultCode(result.getResponse());
                    emitter.onSuccess(IAPRx.this);
                    // Set only on a passing response, so a failed setup is attempted again on the
                    // next call.
                    isInited = true;
                } catch (ExceptionIAPRx e) {
                    emitter.onError(e);
                }
            });
        })
                .subscribeOn(UtilRx.getBackgroundThread());
    }

    public Single<Purchase> protectActivityWithUnlock(Activity activity, String sku, String message) {
        // Any error finishes the activity, whether it comes from a declined dialog, a cancelled
        // purchase or a billing failure; the error still reaches the subscriber.
        return askToUnlockForFeature(activity, sku, message).doOnError(throwable -> activity.finish());
    }

    public Single<Purchase> askToUnlockForFeature(Activity activity, String sku, String message) {
        // An owned sku passes straight through. Any query error, including having no purchase,
        // leads to the unlock dialog instead.
        return queryPurchaseFirstInApp(sku).onErrorResumeNext(new Function<Throwable, Single<Purchase>>() {
            @Override
            public Single<Purchase> apply(Throwable throwable) throws Exception {
                return DialogRx.yesNo(activity, "Unlock Required", message)
                        .flatMap(unlock -> {
                            if (unlock)
                                return purchaseInApp(sku);
                            else
                                return DialogRx.cancelled();
                        });
            }
        });

    }

    public Single<Purchase> purchaseInAppRandom(String... skus) {
        // An empty or null list fails with error code 4, the same code consume uses.
        if (skus == null || skus.length == 0) return Single.error(new ExceptionIAPRx(4));
        // Seeded from the current time in milliseconds; with three skus, nextInt(3) picks index 0,
        // 1 or 2.
        String sku = skus[new Random(new Date().getTime()).nextInt(skus.length)];
        return purchaseInApp(sku);
    }

    public Single<Purchase> purchaseInApp(String sku) {
        return purchase(sku, ITEM_TYPE_INAPP);
    }

    public Single<Purchase> purchaseSubscription(String sku) {
        return purchase(sku, ITEM_TYPE_SUBS);
    }

    private Single<Purchase> purchase(String sku, String skuType) {
        // After setup, on the background thread, it blocks on a lookup of an existing purchase of
        // this type. Only the NoSuchElementException raised when none exists starts the purchase
        // flow; other errors propagate.
        return init()
                .observeOn(UtilRx.getBackgroundThread())
                .flatMap(iapRx -> {
                    try {
                        Purchase purchaseQueried = queryPurchaseFirst(skuType, sku).blockingGet();
                        return Single.just(purchaseQueried);
                    } catch (NoSuchElementException e) {
                        return new RxStartActivityForResultPurchase(mHelper)
                                .purchase(sku, skuType);
                    }
                });
    }

    public Single<Purchase> consume(String sku) {
        // Blocks on the sku details first, and missing details become error code 4. It then gets
        // an existing purchase or buys one, which also ensures mHelper has been set up, before
        // consuming through the helper.
        return UtilRx.doOnBackgroundThread()
                .flatMap(o -> {
                    try {
                        SkuDetails skuDetails = query(sku).blockingGet();
                        Purchase purchase = purchaseInApp(skuDetails.getSku()).blockingGet();
                        mHelper.consume(purchase);
                        return Single.just(purchase);
                    } catch (NoSuchElementException e) {
                        throw new ExceptionIAPRx(4);
                    }
                })
                ;
    }

    public Observable<Purchase> queryPurchasesInApp(String... skus) {
        return queryPurchases(ITEM_TYPE_INAPP, skus);
    }

    public Observable<Purchase> queryPurchasesSubscriptions(String... skus) {
        return queryPurchases(ITEM_TYPE_SUBS, skus);
    }

    public Single<Purchase> queryPurchaseFirst(String skuType, String... skus) {
        // Fails with NoSuchElementException when no purchase of the type matches.
        return queryPurchases(skuType, skus)
                .firstOrError();
    }

    public Single<Purchase> queryPurchaseFirstInApp(String... skus) {
        return queryPurchases(ITEM_TYPE_INAPP, skus)
                .firstOrError();
    }

    public Single<Purchase> queryPurchaseInApp(String... skus) {
        return queryPurchaseFirst(ITEM_TYPE_INAPP, skus);
    }

    public Single<Purchase> queryPurchaseSubscription(String... skus) {
        return queryPurchaseFirst(ITEM_TYPE_SUBS, skus);
    }

    private Observable<Purchase> queryPurchases(String skuType, String... skus) {
        // With no skus, every purchase in the inventory is taken. Otherwise the purchases of the
        // listed skus are taken in argument order, and skus with no purchase are skipped. Example:
        // skus {"a", "b"} with only "b" owned as inapp emits nothing under ITEM_TYPE_SUBS.
        return queryInventory(skus)
                .flatMap(inventory -> {
                    if (skus == null || skus.length == 0)
                        return Single.just(inventory.getPurchases());
                    ArrayList<Purchase> purchases = new ArrayList<>();
                    for (String sku : skus) {
                        Purchase purchase = inventory.getPurchase(sku);
                        if (purchase != null)
                            purchases.add(purchase);
                    }
                    return Single.just(purchases);
                })
                .toObservable()
                .flatMap(new Function<ArrayList<Purchase>, ObservableSource<Purchase>>() {
                    @Override
                    public ObservableSource<Purchase> apply(ArrayList<Purchase> purchases) throws Exception {
                        return Observable.fromIterable(purchases);
                    }
                })
                .filter(new Predicate<Purchase>() {
                    @Override
                    public boolean test(Purchase purchase) throws Exception {
                        // The item type must equal the requested type string exactly.
                        return purchase.getItemType().equals(skuType);
                    }
                })
                ;
    }

    public Single<SkuDetails> query(String sku) {
        // Fails with NoSuchElementException when the inventory holds no details for the sku.
        return query(new String[]{sku})
                .firstOrError();
    }

    public Observable<SkuDetails> query(String... skus) {
        // Emits the details in the order of the inventory's sku map, not in argument order, and
        // keeps only the requested skus.
        return queryInventory(skus)
                .toObservable()
                .flatMap(inventory -> {
                    List<String> skusToCheck = Arrays.asList(skus);
                    return Observable
                            .fromIterable(inventory.getSkuMap().values())
                            .filter(skuDetails -> skusToCheck.contains(skuDetails.getSku()));
                });
    }

    public Single<Inventory> queryInventory(String... skus) {
        // Sets up the helper if needed, then runs the blocking inventory query on the background
        // thread with the skus copied into a new list.
        return init()
                .observeOn(UtilRx.getBackgroundThread())
                .flatMap(iapRx -> {
                    List<String> skuList = new ArrayList<>();
                    skuList.addAll(Arrays.asList(skus));
                    Single<Inventory> inventory = Single.just(mHelper.queryInventory(true, skuList))
                            .retry(3);
                    return Single.just(inventory.blockingGet());
                })
                ;
    }

    public Single<Boolean> dispose() {
        // Goes through init first, so disposing an instance that was never set up builds and sets
        // up a helper before tearing it down. It resolves to true.
        return init().flatMap(iapRx -> {
            isInited = false;
            mHelper.dispose();
            mHelper = null;
            return Single.just(true);
        });
    }

    public boolean isDisposed() {
        // True only when setup has not passed and the helper is either absent or itself disposed.
        return !isInited && (mHelper == null || mHelper.isDisposed());
    }

    /**
     * Runs the purchase through a fragment on a blank activity. convertResults and the intent both
     * return null because the fragment's purchase listener emits the result itself.
     */
    public static class RxStartActivityForResultPurchase extends RxStartActivityForResultGeneric<Purchase> {

        private IabHelper iabHelper;
        private String sku;
        private String type;

        public RxStartActivityForResultPurchase(IabHelper iabHelper) {
            // Blocks the calling thread until the blank activity is available; purchase calls this
            // from the background thread.
            super(ActivityBlankRx.Companion.get().blockingGet());
            this.iabHelper = iabHelper;
        }

        public Single<Purchase> purchase(String sku, String skuType) {
            // constructFragment passes these fields to the fragment, so they must be set before
            // startActivityForResult runs.
            this.sku = sku;
            this.type = skuType;
            Analytics.trackEvent(App.getContext(), CATEGORY_ANALYTICS_IAP, "Start Purchase", sku);
            return startActivityForResult(new ArgsStartActivityForResult(REQUEST_CODE_PURCHASE));
        }

        @Override
        protected RxFragmentGeneric<Purchase> constructFragment() {
            return new RxFragmentGenericPurchase(iabHelper, sku, type);
        }

        @Override
        protected Purchase convertResults(Intent data) throws Exception {
            return null;
        }

        @Override
        protected Intent getIntentToStartActivityForResult(ArgsStartActivityForResult args) {
            return null;
        }

        public static class RxFragmentGenericPurchase extends RxFragmentGeneric<Purchase> {
            private IabHelper iabHelper;
            private String sku;
            private String type;

            /**
             * Android recreates fragments through this constructor. Such an instance has no
             * helper, and onActivityResult then ignores results.
             */
            public RxFragmentGenericPurchase() {
            }

            public RxFragmentGenericPurchase(IabHelper iabHelper, String sku, String type) {
                this.iabHelper = iabHelper;
                this.sku = sku;
                this.type = type;
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (iabHelper == null) return;
                iabHelper.handleActivityResult(requestCode, resultCode, data);
            }

            @Override
            protected void startActivityForResultSpecific(final ArgsStartActivityForResult args) {
                // Launches the flow on the blank host activity with the shared request code. The
                // listener receives the response code and the purchase.
                iabHelper.launchPurchaseFlow(getActivity(), sku, type, REQUEST_CODE_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        // Moved to the background thread because finishAndWait().blockingGet()
                        // blocks until the blank activity has closed. Only after that is the
                        // result emitted.
                        UtilRx.doOnBackgroundThread(() -> {
                            ((ActivityBlankRx) getActivity()).finishAndWait().blockingGet();
                            SingleSubject<Purchase> publishSubject = getPublishSubject();
                            int resultCode = result.getResponse();
                            // 7: item already owned, treated as a successful purchase
                            switch (resultCode) {
                                case 7:
                                    publishSubject.onSuccess(purchase);
                                    // Returns before the analytics tracking that follows.
                                    return;
                            }
                            try {
                                // Code 0 emits the purchase. Every other code emits an error and
                                // is tracked as "Purchase Cancelled", even when it is not a user
                                // cancellation.
                                checkResultCode(resultCode);
                                publishSubject.onSuccess(purchase);
                                Analytics.trackEvent(App.getContext(), CATEGORY_ANALYTICS_IAP, "Purchase Successful", sku);
                            } catch (ExceptionIAPRx e) {
                                publishSubject.onError(e);
                                Analytics.trackEvent(App.getContext(), CATEGORY_ANALYTICS_IAP, "Purchase Cancelled", sku);
                            }
                        });
                    }
                }, "", true);
            }
        }
    }

    /**
     * Carries the raw response code. The message is IabHelper's description of that code.
     */
    public static class ExceptionIAPRx extends RuntimeException {
        private int errorCode;

        public ExceptionIAPRx(int errorCode) {
            super(IabHelper.getResponseDesc(errorCode));
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * checkResultCode always builds this with -1005, so subscribers can catch it to tell a
     * cancellation apart from other billing errors.
     */
    public static class ExceptionIAPRxUserCancelled extends ExceptionIAPRx {

        public ExceptionIAPRxUserCancelled(int errorCode) {
            super(errorCode);
        }
    }
}
