/*
 * Runs in-app purchases, subscriptions and licence checks on top of IabHelper. The static entry
 * points start a background thread that shows a progress dialog, sets up billing and scans for
 * listed billing-bypass apps. If the inventory already holds the item, that purchase is reused;
 * otherwise a purchase or subscription flow is launched and awaited, and the result goes to
 * dialogs and the caller's success or error callbacks. Each instance caches its setup in result,
 * isSetup and mHelper; dispose clears that cache. The licence flag, trial start and ads setting
 * persist in preferences, and LICENSED_CACHE lets callers skip a billing query.
 */
package com.fenvolia.common.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Advertisement;
import com.fenvolia.common.App;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.InstalledApp;
import com.fenvolia.common.InstalledApps;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Action5;
import com.fenvolia.common.action.Func3;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.dialogs.DialogOkCancel;
import com.fenvolia.common.dialogs.DialogProgress;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class IapHandler {

    /**
     * The product is 86,400,000, which fits in an int before widening to long; TRIAL_MS is then
     * computed in long as 30 days, or 2,592,000,000 ms.
     */
    public static final long DAY_MS = 1 * 24 * 60 * 60 * 1000;
	public static final long TRIAL_MS = 30 * DAY_MS;
	/**
	 * Preference key holding the trial start in epoch milliseconds; getTrialStart reads a missing
	 * value or 0 as no trial.
	 */
	public static final String TRIALSTART = "TRIALSTART8";
    /**
     * Request code handed to every purchase and subscription flow that doIapAction launches.
     */
    public static final int REQUEST_PURCHASE = 0x83;
    /**
     * Loaded from resources by the constructor and passed to each new IabHelper created in setup.
     */
    private String LICENSE_KEY=null;

    /**
     * isSetup, result and mHelper form the per-instance setup cache; mHelper stays null until
     * setup runs and is null again after dispose.
     */
    boolean isSetup = false;
	IabHelper mHelper;
	IabResult result;
	/**
	 * Used to launch flows when no fragment is given; set through the second constructor or
	 * setActivity.
	 */
	private Activity activity;
	private boolean showSuccessDialog=true;
	/**
	 * Preference key for the last known "any sku licensed" answer, written on each successful
	 * purchase and each full licence query.
	 */
	public static final String LICENSED_CACHE = "LICENSED_CACHE";
	
	public IapHandler(){
        LICENSE_KEY=App.getContext().getString(R.string.public_key);
    }
	public IapHandler(Activity activity){
		this();
		this.activity=activity;
	}
    public static String getTrialEndFormatted() {
        return SimpleDateFormat.getDateTimeInstance().format(getTrialEnd());
    }

    // Looks for installed apps known to bypass in-app billing
    public static InstalledApp getBadApp(){
    	// An app found by name counts only if its package contains "mad"; otherwise a
    	// partial-package lookup with three pattern groups is tried. The first hit is returned, or
    	// null when neither matches.
    	InstalledApps apps = Util.getInstalledApps(App.getContext(),true); 
    	InstalledApp freedom = apps.getByName("Freedom");
        if(freedom!=null && freedom.getPck().contains("mad"))
        	return freedom;

        freedom = apps.getByPartialPackage(
        		new String[] { "luckypatch" },
        		new String[] { ".LUCK", "BillingService"},
        		new String[] { ".LACK", "BillingService"});
        if(freedom!=null)
        	return freedom;

        return null;
    }
    
    /**
     * Payload posted under ADS_CHANGED by announceAdsChanged.
     */
    public static class AdsChanged {
    	public AdsChanged(boolean enabled) {
    		super();
    		this.enabled = enabled;
    	}
    	public boolean enabled;
    }

    public static boolean isInstalledFromGooglePlay(){
    	App.getContext();
        return true;
    }   
    
    /**
     * Only opens the system uninstall screen; the user still has to confirm, so the app may remain
     * installed when this returns.
     */
    public static void uninstallApp(Activity context, String pck){
        Uri packageURI = Uri.parse("package:" + pck);
        context.startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI));    	
    }

    /**
     * Buys through the fragment path and, only on success, consumes the purchase on a new thread.
     * The consume result is then reported without a success dialog and with no error callback. Any
     * success dialog from the purchase step comes before the consume.
     */
    public static void consume(final IapHandler iapHandler, final Fragment fragment, final Sku sku, final Action<PurchaseResult> callbackOnSuccess) {
        purchase(iapHandler,fragment, sku, new Action<PurchaseResult>() {
            @Override
            public void run(final PurchaseResult purchase) {
                new Thread(){
                    @Override
                    public void run() {
                        PurchaseResult purchaseResult = iapHandler.consume(purchase.purchase);
                        handlePurchaseResult(purchaseResult, fragment.getActivity(), sku, iapHandler, false, callbackOnSuccess, null);
                    }
                }.start();

            }

        });
    }

    /**
     * The activity is taken from the fragment later, in the private overload.
     */
    public static void purchase(final IapHandler iapHandler, final Fragment fragment, final Sku sku, final Action<PurchaseResult> callbackOnSuccess) {
        purchase(iapHandler, null,fragment, sku, callbackOnSuccess, null, (fragmentForAction, skuForAction) -> {
            return iapHandler.purchase(fragmentForAction, skuForAction);
        });
    }

    public static void purchase(final IapHandler iapHandler, final Activity activity, final Sku sku, final Action<PurchaseResult> callbackOnSuccess, final Action<PurchaseResult> callbackOnError) {
        // Stored first because doIapAction falls back to getActivity() when the fragment is null.
        iapHandler.setActivity(activity);
        purchase(iapHandler,activity, null, sku, callbackOnSuccess, callbackOnError, (fragmentForAction,skuForAction)->{
            return iapHandler.purchase((Fragment)null, skuForAction);
        });
    }

    public static void subscribe(final IapHandler iapHandler, final Fragment fragment, final Sku sku, final Action<PurchaseResult> callbackOnSuccess) {
        purchase(iapHandler, null,fragment, sku, callbackOnSuccess, null, (fragmentForAction, skuForAction) -> {

            return iapHandler.subscribe(fragment, sku);
        });
    }

    /**
     * No setActivity call here, so the handler's activity must already be set; otherwise
     * doIapAction finds no activity.
     */
    public static void subscribe(final IapHandler iapHandler, final Activity activity, final Sku sku, final Action<PurchaseResult> callbackOnSuccess, final Action<PurchaseResult> callbackOnError) {
        purchase(iapHandler,activity, sku, callbackOnSuccess, callbackOnError, (fragmentForAction,skuForAction)->{
            return iapHandler.subscribe((Fragment)null, skuForAction);
        });
    }

    /**
     * Blocks for up to 120000 ms (two minutes) until either callback fires; both callbacks feed
     * the same result. On timeout it returns null, while execution failures propagate to the
     * caller.
     */
    public static PurchaseResult subscribeSync(IapHandler iapHandler, Activity activity, Sku sku) throws ExecutionException {
        try {
            return CallbackTask.getWithExceptionsStatic(120000,callbackCaller->{
                subscribe(iapHandler, activity, sku, callbackCaller::setResult, callbackCaller::setResult);
            });
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void purchase(final IapHandler iapHandler, final Activity activity, final Sku sku, final Action<PurchaseResult> callbackOnSuccess, final Action<PurchaseResult> callbackOnError, Func3<Fragment, Sku, PurchaseResult> purchaser) {
        purchase(iapHandler, activity, null, sku, callbackOnSuccess, callbackOnError, purchaser);
    }

    /**
     * Shared worker for every purchase and subscribe overload. The purchaser decides which flow to
     * launch; everything else runs on a new thread, and the dialogs shown there are fed by their
     * return values.
     */
    private static void purchase(final IapHandler iapHandler, final Activity activity, final Fragment fragment, final Sku sku, final Action<PurchaseResult> callbackOnSuccess, final Action<PurchaseResult> callbackOnError, Func3<Fragment, Sku, PurchaseResult> purchaser) {
        // An explicit activity wins; the fragment's activity is used only when activity is null.
        // One of them must yield an activity, because the dialogs below use it.
        final Activity finalActivity = activity==null&&fragment!=null?fragment.getActivity():activity;
        new Thread(){
        public void run() {
            App context = App.getContext();
            DialogProgress progress = DialogProgress.show(finalActivity, finalActivity.getString(R.string.please_wait), finalActivity.getString(R.string.initiating_purchase));
            // The bypass-app scan runs while the progress dialog is up, before the setup result is
            // checked.
            InstalledApp badPurchaseApp = IapHandler.getBadApp();
            IabResult purchaseResult = iapHandler.setup();
            progress.finished();
            // A failed setup ends here with an error dialog; neither callback runs.
            if (purchaseResult.isFailure()) {
                DialogOk.show(finalActivity, "Error", purchaseResult.getMessage());
                return;
            }
            // With a bypass app present, no purchase is attempted; the user may choose to
            // uninstall it, and no callbacks run. A null dialog answer counts as cancel.
            if (badPurchaseApp != null) {
                Boolean shouldUninstall = DialogOkCancel.show(finalActivity, finalActivity.getString(R.string.error), MessageFormat.format(finalActivity.getString(R.string.cant_purchase_with_bad_apps), badPurchaseApp.getName()));
                if (shouldUninstall != null && shouldUninstall) {
                    String packageName = badPurchaseApp.getPck();
                    uninstallApp(finalActivity, packageName);
                }

            } else {

                if (isInstalledFromGooglePlay()) {
                    try {
                        Purchase skuPurchase = iapHandler.getPurchase(sku);
                        PurchaseResult purchase;
                        // An item the inventory already holds skips the flow and gets a synthetic
                        // success (response 0) carrying the existing purchase.
                        if (skuPurchase != null) {
                            purchase = new PurchaseResult(new IabResult(0, ""), skuPurchase);
                        } else {
                            purchase = purchaser.call(fragment, sku);
                        }
                        handlePurchaseResult(purchase, finalActivity, sku, iapHandler, iapHandler.isShowSuccessDialog(), callbackOnSuccess, callbackOnError);
                    } catch (Exception e) {
                        // Exceptions from the inventory query or the purchaser only produce a
                        // toast; no callback runs.
                        e.printStackTrace();
                        Util.showToastWithIconLong(e);
                    }
                } else {
                    // Opens the store listing for this package and, after a one-second pause, the
                    // uninstall screen for this same app, but only when the user confirms.
                    String packageName = finalActivity.getPackageName();
                    Boolean shouldUninstall = DialogOkCancel.show(finalActivity, context.getString(R.string.error), finalActivity.getString(R.string.not_installed_from_google_play));
                    boolean doUninstall = shouldUninstall != null && shouldUninstall;
                    if (doUninstall) {
                        finalActivity.startActivity(Advertisement.getFullVersionFromMarketIntent(packageName));
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        uninstallApp(finalActivity, packageName);
                    }

                }
            }
        }
        }.start();
    }

    /**
     * Success goes straight to purchasedSuccessfully. An "already owned" response loads the
     * purchase from the full inventory and is then treated as success; an inventory failure there
     * only shows a toast. Any other failure shows a toast and calls callbackOnError if one was
     * given.
     */
    private static void handlePurchaseResult(PurchaseResult result, Activity activity, Sku sku, IapHandler iapHandler, boolean showSuccessDialog, Action<PurchaseResult> callbackOnSuccess, Action<PurchaseResult> callbackOnError) {
        if (result.iabResult.isSuccess()) {
            purchasedSuccessfully(result, activity, showSuccessDialog, callbackOnSuccess);
            return;
        }
        if (result.iabResult.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            try {
                result.purchase = iapHandler.getInventory().getPurchase(sku.getId());
                purchasedSuccessfully(result, activity, showSuccessDialog, callbackOnSuccess);
            } catch (IabException e) {
                Util.showToastWithIconLong(App.getContext(), "Error: " + e.toString());
                e.printStackTrace();
            }
        } else {
            Util.showToastWithIconLong(App.getContext(),"Error: " + result.iabResult.getMessage());
            if (callbackOnError != null) {
                callbackOnError.run(result);
            }
        }
    }

    /**
     * Marks the licence cache true before any callback and logs an analytics event that includes
     * the current trial state. With a dialog, callbackOnSuccess runs only after the dialog's OK
     * runnable fires; callbackOnSuccess must be non-null.
     */
    private static void purchasedSuccessfully(final PurchaseResult result, Activity activity, boolean showSuccessDialog, final Action<PurchaseResult> callbackOnSuccess) {
    	setLicensedCache(true);
    	Analytics.trackEvent(App.getContext(), "Purchased", "trial "+IapHandler.isInTrialPeriod());
		if(showSuccessDialog)
	        DialogOk.show(activity, activity.getString(R.string.success), MessageFormat.format(App.getContext().getString(R.string.if_want_unlock_other_device_click_item), activity.getString(R.string.purchase_successful)),new Runnable() {
	            @Override
	            public void run() {
	        		callbackOnSuccess.run(result);
				}
			});
		else{
			callbackOnSuccess.run(result);
		}
	}

    public static Date getTrialStart(){
        // The default of 0 makes a missing key and a stored 0 both read as no trial.
        long time = Preferences.getScreenPreferenceLong(App.getContext(),TRIALSTART,0);
        if(time==0)
            return null;
        return new Date(time);
    }

    public static void setTrialStart(Long time){
        Preferences.setScreenPreference(App.getContext(),TRIALSTART,time);
    }

    public static void setTrialStart(Date date){
        setTrialStart(date.getTime());
    }

    /**
     * End is start plus TRIAL_MS; for example, a start at t ms ends at t + 2,592,000,000.
     */
    public static Date getTrialEnd(){
        Date start = getTrialStart();
        if(start==null)
            return null;
        Date now = new Date();
        return new Date(start.getTime()+TRIAL_MS);
    }

    /**
     * False when no start is stored; true only while now is strictly before the end instant.
     */
    public static boolean isInTrialPeriod(){
        Date trialEnd = getTrialEnd();
        if(trialEnd==null)
            return false;
        Date now = new Date();
        return now.before(trialEnd);
    }

    /**
     * Builds a fresh handler on every call and throws the setup result wrapped in IabException if
     * setup fails. The caller owns the handler and must dispose it.
     */
    public static synchronized IapHandler getIapHandler() throws IabException {
		IapHandler ret = new IapHandler();
		IabResult setup = ret.setup();
		if(setup.isFailure())
			throw new IabException(setup);
		return ret;
	}
    
    public static synchronized boolean isAnyLicensed() throws IabException{
    	return isAnyLicensed(false);
    }
    /**
     * With cacheOnly and a cached value present, that value is returned; the default passed is
     * never used because the key exists. Otherwise billing is queried, and the cache is rewritten
     * with the answer. When no sku is licensed, ads are also switched on. The temporary handler is
     * disposed in finally, even when the query throws.
     */
    public static synchronized boolean isAnyLicensed(boolean cacheOnly) throws IabException {
    	if(cacheOnly&&Preferences.exists(App.getContext(), LICENSED_CACHE))
    		return isAnyLicensedCache(true);
    	IapHandler iapHandler = null;
    	try{
	        iapHandler = getIapHandler();
	
	        Skus licensedSkus = iapHandler.isLicensed(new RawResourceSkus(App.getContext(), Skus.class));
	        for(Sku licensedSku: licensedSkus)
	        	if(licensedSku.isLicensed()){
	        		setLicensedCache(true);
	        		return true;
	        	}
	    	setLicensedCache(false);
	    	setAdsEnabled(true);
	        return false;
    	}finally{
    		if(iapHandler!=null)
    			iapHandler.dispose();
    	}
    }

    public static boolean isAnyLicensedCache(boolean defaultValue){
    	return Preferences.getScreenPreferenceBoolean(App.getContext(), LICENSED_CACHE, defaultValue);
    }
    
    private static void setLicensedCache(boolean isLicensed){
    	Preferences.setScreenPreference(App.getContext(), LICENSED_CACHE, isLicensed);
    }
    
    public static boolean isAnyLicensedOrInTrialPeriod(boolean cacheOnly) throws IabException{
    	// Short-circuits, so the trial is checked only when no licence is found. A cacheOnly call
    	// can still query billing when no cached value exists.
    	return isAnyLicensed(cacheOnly)||isInTrialPeriod();
    }

    public static boolean areAdsEnabled(){
        return Preferences.getScreenPreferenceBoolean(App.getContext(),R.string.settings_show_ads);
    }

    public static void setAdsEnabled(boolean enabled){
        Preferences.setScreenPreference(App.getContext(),R.string.settings_show_ads,enabled);
    }

    public static void announceAdsChanged(boolean enabled){
        // Broadcasts under ADS_CHANGED only; it does not change the stored setting.
        Util.reportAction(ADS_CHANGED,new AdsChanged(enabled));
    }
    public Activity getActivity() {
		return activity;
	}
	public IapHandler setActivity(Activity activity) {
		this.activity = activity;
		return this;
	}
	/**
	 * purchase stays null when only the IabResult constructor is used.
	 */
	public static class PurchaseResult {
        public IabResult iabResult;
        public Purchase purchase;
        public PurchaseResult(IabResult iabResult, Purchase purchase){
            this.iabResult=iabResult;
            this.purchase=purchase;
        }
        public PurchaseResult(IabResult iabResult){
            this.iabResult=iabResult;
        }
    }

    /**
     * Runs setup, then launches the given flow and waits up to 120000 ms for its finished
     * listener. A timeout yields response 3; an execution failure yields response 6 and is also
     * reported.
     */
    private PurchaseResult doIapAction(final Fragment fragment, final Sku sku, final Action5<Activity, String, Integer, IabHelper.OnIabPurchaseFinishedListener,Boolean> action){
        IabResult setup = setup();
        if(!setup.isSuccess())
            return new PurchaseResult(setup);

        PurchaseResult purchaseResult;
        try {
            purchaseResult = CallbackTask.getWithExceptionsStatic(120000, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
                @Override
                public void run(CallbackTask.CallbackFuncTask.CallbackCaller callbackCaller) {
                    Activity activity1 = fragment != null ? fragment.getActivity() : getActivity();
                    // With no fragment and no stored activity, the wait ends with a null result,
                    // and that null is returned as is.
                    if (activity1 == null) {
                        callbackCaller.setResult(null);
                        return;
                    }
                    action.run(activity1, sku.getId(), REQUEST_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            callbackCaller.setResult(new PurchaseResult(result, purchase));
                        }
                    }, false);
                }
            });
        } catch (TimeoutException e) {
            purchaseResult = new PurchaseResult(getTimeoutIabResult());
        } catch (ExecutionException e) {
            purchaseResult = new PurchaseResult(getExceptionResult(e));
            handleException(e);
        }
        return purchaseResult;
    }
    public PurchaseResult purchase(final Fragment fragment, final Sku sku){
        // The final false fills the Boolean slot of Action5, passed straight to the helper's
        // launch call.
        return doIapAction(fragment, sku, (activityIap, skuIap, requestCode, onIabPurchaseFinishedListener, flag)-> {
            mHelper.launchPurchaseFlow(activityIap,skuIap,requestCode,onIabPurchaseFinishedListener,flag);
        });
    }
    public PurchaseResult subscribe(final Fragment fragment, final Sku sku){
        return doIapAction(fragment, sku, (activityIap, skuIap, requestCode, onIabPurchaseFinishedListener, flag)-> {
            mHelper.launchSubscriptionPurchaseFlow(activityIap,skuIap,requestCode,onIabPurchaseFinishedListener,flag);
        });
    }
    /**
     * Synchronous. It yields response 0 with the sku in the message on success, response 3 when no
     * helper exists, or the exception's own result; the given purchase is echoed back in every
     * case.
     */
    public PurchaseResult consume(Purchase purchase){
        IabResult result;
        try {
            if(mHelper==null)
                result= new IabResult(3,"Could get IAP helper");
            else{
                mHelper.consume(purchase);
                result= new IabResult(0,"Successful consume of sku "+purchase.getSku());
            }
        } catch (IabException e) {
            e.printStackTrace();
            result= e.getResult();
        }
        return new PurchaseResult(result,purchase);
    }
    /**
     * The raw-resource list is resolved with getLocalAndRefresh before the licence check.
     */
    public Skus isLicensed(RawResourceSkus skus) throws IabException {
        return isLicensed(skus.getLocalAndRefresh());
    }
    public Skus isLicensed(Skus skus) throws IabException {
        // When setup fails, every sku is marked licensed with the success flag false, so callers
        // see a failure flag instead of a lockout.
        if(!setup().isSuccess()){
            skus.setIsSuccess(false);
            return skus.setAllLicensed();
        }
        skus.setIsSuccess(true);
        Inventory inventory = getInventory(skus);
        // A null inventory leaves each sku's licence flag as it was.
        if(inventory==null)
            return skus;
        for(Sku sku: skus){
            sku.setIsLicensed(inventory.hasPurchase(sku.getId()));
        }
        return skus;
    }

    public Inventory getInventory() throws IabException {
        return getInventory(new RawResourceSkus(App.getContext(), Skus.class));
    }
    public Inventory getInventory(RawResourceSkus skus) throws IabException {
        return getInventory(skus.getLocalAndRefresh());
    }

    /**
     * Queries the inventory for this single sku; returns null when setup fails, no helper exists,
     * or the sku has no purchase.
     */
    public Purchase getPurchase(Sku sku) throws IabException {
        Skus skus = new Skus();
        skus.add(sku);
        Inventory inventory = getInventory(skus);
        if(inventory==null)
            return null;
        return inventory.getPurchase(sku.getId());
    }

    /**
     * Returns null instead of throwing when setup fails or there is no helper or sku list; only
     * the query itself can throw IabException.
     */
    public Inventory getInventory(Skus skus) throws IabException {
        if(!setup().isSuccess())
            return null;
        if(mHelper==null||skus==null)
            return null;
        return mHelper.queryInventory(true,skus.getSkuIds());
    }

    public boolean isSetup(){
		return isSetup;
	}

	/**
	 * Synchronized, so concurrent callers share one attempt. A cached success is returned at once.
	 * Otherwise a new helper is created and startSetup's callback is awaited for up to 3000 ms.
	 * isSetup is set only on success, so a failed or timed-out attempt is retried with a fresh
	 * helper on the next call.
	 */
	public synchronized IabResult setup() {
		if(isSetup&&result!=null&&result.isSuccess())
			return result;
		try {
			result = CallbackTask.getWithExceptionsStatic(3000,new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
                @Override
                public void run(CallbackTask.CallbackFuncTask.CallbackCaller callbackCaller) {
                    mHelper = new IabHelper(App.getContext(), LICENSE_KEY);
                    mHelper.startSetup(result -> {
                        if(result.isSuccess()){
                            isSetup=true;
                        }
                        callbackCaller.setResult(result);
                    });
                }
            });
		} catch (TimeoutException e) {
			result = getTimeoutIabResult();
		} catch (ExecutionException e) {
			handleException(e);
			result = getExceptionResult(e);
		}
		return result;
	}
	
	private IabResult getTimeoutIabResult() {
		// Response 3 marks a timeout here and in doIapAction.
		Log.insertLogPurchases("Timeout");
		return new IabResult(3, "Timeout");
	}
	
	/**
	 * Response 6 carries the exception's localized message.
	 */
	private IabResult getExceptionResult(Exception e1) {
		String error = e1.getLocalizedMessage();
		Log.insertLogPurchases("Error: "+error);
		return new IabResult(6, error);
	}
	
	private void handleException(ExecutionException e) {
		Util.notifyException(App.getContext(), e);
	}
	
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        // Returns false when no helper exists, for example before setup or after dispose.
        if(mHelper!=null)
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        return false;
    }
    public void dispose(){
    	// Clearing isSetup forces the next setup() to build a new helper. mHelper must be
    	// non-null, so dispose is only valid after a setup has created one.
    	isSetup = false;
		mHelper.dispose();
		mHelper=null;
    }
	public boolean isShowSuccessDialog() {
		return showSuccessDialog ;
	}
	public void setShowSuccessDialog(boolean showSuccessDialog) {
		this.showSuccessDialog = showSuccessDialog;
	}
	/**
	 * Action key that announceAdsChanged reports with an AdsChanged payload.
	 */
	public static final String ADS_CHANGED = "ADS_CHANGED";

}
