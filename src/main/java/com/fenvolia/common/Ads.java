/*
 * Adds a smart banner and, optionally, preloads an interstitial for a screen, gated by ad consent.
 * Each constructor calls init, which stores the context, checks consent and builds the request on
 * a background thread, then posts view creation and loading to the UI thread through UIHandler.
 * The interstitial is requested only when thirty minutes have passed since a time stored under a
 * preference key, and displayInterstitial resets that time when it shows one. pause, resume,
 * remove and destroy forward to the banner when one exists.
 */
package com.fenvolia.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvolia.common.ads.AdsConsent;
import com.fenvolia.common.ads.AdsConsentKt;
import com.fenvolia.common8.Api;
import com.fenvolia.reactive.rx.util.UtilRxKt;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public class Ads {
    /**
     * Device ids passed to addTestDevice so that requests from these devices get test ads.
     */
    public static final String PIXEL5 = "21A538A570F467325AA7A5845C958A2C";
    public static final String PIXEL2 = "B8587DCB08652F7002AD504EF7F9D5EE";
    private static final String GALAXYS9 = "51F27319C21E78513D5C02CCA8D9C329";
    private static final String HUAWEI = "CCE02D27DD89B36F36AD1D6FE5D331F5";
    private static final String NEXUS7TESTDEVICE = "5E4A40F899CFB608085ECB994F669797";
    private static final String NEXUS6TESTDEVICE = "511D1822A06EBC480816788B4604EF5F";
    private static final String NEXUS5XTESTDEVICE = "54C6D4696FE1313C59E1E675D9B6D941";
    private static final String NEXUS5XTESTDEVICE_OTHER = "2B8BCC03DA3A0694CE2CBF6F0475B0DC";
    public static final String PUBLISHER_ID = "pub-0000000000000000";
    private Context activity;
    /**
     * Cached after the first lookup; later calls return that first size even with another context
     * or after a rotation.
     */
    private Point size;

    public Point getScreenSize(Context context){
        if (size == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            size = new Point();
            // getRealSize includes system decoration areas such as the navigation bar.
            display.getRealSize(size);
        }
        return size;
    }

    /**
     * The banner goes at index 0 of the container by default.
     */
    private void init(Context activity, boolean showBanner, boolean showFullScreen, ViewGroup toAdd) {
        init(activity, showBanner, showFullScreen, toAdd, true);
    }

    /**
     * Returns the Disposable of the background work; every constructor discards it.
     */
    private Disposable init(Context activity, final boolean showBanner, final boolean showFullScreen, ViewGroup toAdd, boolean addBannerAtTop) {
        this.activity = activity;
        return UtilRxKt.doInBackground(() -> {

            // blockingGet waits on this background thread for the consent answer; when ads should
            // not be shown, nothing is created.
            Boolean shouldShowAds = AdsConsent.getShouldShowAds().blockingGet();
            if (!shouldShowAds) return Unit.INSTANCE;

            String fullScreenAddId = activity.getString(R.string.ad_unit_full_screen);
            // Returning here when showBanner is false also skips the interstitial below, so
            // showFullScreen takes effect only together with a banner.
            if (!showBanner) return Unit.INSTANCE;
            if (!Api.isMin(14))
                return Unit.INSTANCE;

            String bannerAddId = activity.getString(R.string.ad_unit_screens);
            AdRequest.Builder builder =
                    new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .addTestDevice(Ads.NEXUS7TESTDEVICE)
                            .addTestDevice(Ads.NEXUS6TESTDEVICE)
                            .addTestDevice(Ads.NEXUS5XTESTDEVICE)
                            .addTestDevice(Ads.NEXUS5XTESTDEVICE_OTHER)
                            .addTestDevice(Ads.GALAXYS9)
                            .addTestDevice(Ads.HUAWEI)
                            .addTestDevice(Ads.PIXEL2)
                            .addTestDevice(Ads.PIXEL5);

            // The one built request serves both the banner and the interstitial, so anything added
            // here applies to both.
            AdsConsentKt.addNPAIfNeeded(builder);
            AdRequest adRequest = builder.build();
            // A missing or empty banner unit string skips the banner, and so does a null toAdd
            // container.
            if (bannerAddId != null && !"".equals(bannerAddId)) {
                if (toAdd != null) {
                    // Views must be created on the UI thread, so creation is posted from the
                    // background work.
                    new UIHandler().post(() -> {
                        adView = new com.google.android.gms.ads.AdView(activity);

                        // From API 18 the banner gets the full screen width in pixels as its
                        // explicit width; the params are LinearLayout's whatever the type of
                        // toAdd.
                        if (Api.isMin(18)) {
                            Point size = getScreenSize(activity);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size.x,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            adView.setLayoutParams(layoutParams);
                        }
                        adView.setAdSize(AdSize.SMART_BANNER);
                        adView.setAdUnitId(bannerAddId);
                        // Top placement inserts the banner ahead of the existing children.
                        if (addBannerAtTop)
                            toAdd.addView(adView, 0);
                        else
                            toAdd.addView(adView);

                        adView.loadAd(adRequest);
                        adView.setAdListener(new AdListener() {
                            public void onAdLoaded() {
                                Log.v("ADS", "Ad loaded");
                            }
                        });
                    });
                }
            }

            if (showFullScreen && (fullScreenAddId != null) && !"".equals(fullScreenAddId)) {

                // On the first run the current time is stored, so the thirty-minute window starts
                // here and no interstitial is requested on the very first screen.
                if (!Preferences.exists(activity, FULLSCREENADS))
                    Preferences.setScreenPreferenceNow(activity, FULLSCREENADS);
                // 60 * 30 = 1800 seconds, thirty minutes since the stored time.
                if (Preferences.hasPassedSeconds(activity, FULLSCREENADS, 60 * 30, false, false)) {
                    new UIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Create the interstitial.
                            interstitial = new InterstitialAd(activity);
                            interstitial.setAdUnitId(fullScreenAddId);
                            // Create ad listener.
                            interstitial.setAdListener(new AdListener() {
                                public void onAdLoaded() {
                                    Log.v("ADS", "Interstitial loaded");
                                }
                            });
                            interstitial.loadAd(adRequest);

                        }
                    });

                }
            }
            return Unit.INSTANCE;

        });
    }

    private static final String FULLSCREENADS = "fullscreenadsyeah";
    private AdView adView;
    private InterstitialAd interstitial;

    /**
     * Takes the first child of the activity's content frame, the root view set with
     * setContentView, so the content view must be set before this constructor runs.
     */
    public Ads(Activity activity, final boolean showBanner, final boolean showFullScreen) {
        FrameLayout parentView = (FrameLayout) activity.findViewById(android.R.id.content);
        ViewGroup toAdd = (ViewGroup) parentView.getChildAt(0);
        init(activity, showBanner, showFullScreen, toAdd);

    }

    public Ads(final Context activity, final boolean showBanner, final boolean showFullScreen, ViewGroup toAdd) {
        init(activity, showBanner, showFullScreen, toAdd);
    }

    public Ads(final Context activity, final boolean showBanner, final boolean showFullScreen, ViewGroup toAdd, boolean addBannerAtTop) {
        init(activity, showBanner, showFullScreen, toAdd, addBannerAtTop);
    }

    /**
     * Shows the interstitial only once it has loaded, and restarts the thirty-minute window;
     * otherwise it does nothing.
     */
    public void displayInterstitial() {
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                Preferences.setScreenPreferenceNow(activity, FULLSCREENADS);
                interstitial.show();
            }
        }
    }

    /**
     * Pauses and hides the banner without destroying it.
     */
    public void remove() {
        pause();
        if (adView != null)
            adView.setVisibility(View.GONE);

    }

    public void pause() {
        if (adView != null)
            adView.pause();
    }

    public void resume() {
        if (adView != null)
            adView.resume();
    }

    public void destroy() {
        if (adView != null)
            adView.destroy();
    }

}
