/*
 * Preference that appends a banner ad view to its own inflated layout. The three-argument
 * constructor scans the XML attributes for one named adId. onCreateView casts the context to an
 * Activity and the inflated view to a LinearLayout, adds a banner-sized AdView with the fixed unit
 * id, and loads a request that marks the emulator and two device ids as test devices.
 */
package com.fenvolia.common;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdPreference extends Preference{

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private AdView adView;
    private String adId = null;

    public AdPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Names are compared ignoring case, so ADID also matches; if several match, the last one
        // wins.
        for (int i = 0; i < attrs.getAttributeCount(); i++){
            String attributeName = attrs.getAttributeName(i);
            if(attributeName.equalsIgnoreCase("adId")){
                adId = attrs.getAttributeValue(i);
            }
        }
    }

    public AdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // Needs the preference to be inflated with an Activity context, and the inflated view must
        // be a LinearLayout; either cast throws ClassCastException otherwise.
        Activity activity = (Activity)this.getContext();

        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);




        ((LinearLayout) view).addView(adView);
        // The request is built and loaded only after the banner is attached to the layout.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("A3703450F2F6CE919EF30D3143054D54")
                .addTestDevice("604433F7AA62F788181C3B9D5575FA8F").build();
         // Each call to onCreateView builds and loads a new AdView and replaces the adView field.
         adView.loadAd(adRequest);

        return view;
    }
}
