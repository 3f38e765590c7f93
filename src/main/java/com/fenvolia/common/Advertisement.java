package com.fenvolia.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

public class Advertisement {
    public String key;
    public String desc;

    public ContextAwareFunction<Intent> intentFunc;
    private Intent intent;

    public interface ContextAwareFunction<T>{
        T run(Context context);
    }
    public Advertisement(String key, String desc, ContextAwareFunction<Intent> intentFunc) {
        this.key = key;
        this.desc = desc;
        this.intentFunc = intentFunc;
    }

    public Advertisement(String key, String desc, Intent intent) {
        this.key = key;
        this.desc = desc;
        this.intent = intent;
    }

    /**
     * The referrer value is percent-encoded (%3D for '=', %26 for '&'), so it stays a single query
     * parameter.
     */
    public static Intent getFullVersionFromMarketIntent(String fullVersionPackage) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+fullVersionPackage+"&referrer=utm_source%3Dplay_store%26utm_medium%3D" + App.getContext().getPackageName()));
    }

    /**
     * Each advertisement is notified only once. Its key is marked true before notifying, so later
     * calls skip it.
     */
    public static void advertise(Context context, List<Advertisement> advertisements, int requestCode, String ticker) {
        for (Advertisement adv : advertisements) {
            if (!Preferences.getScreenPreferenceBoolean(context, adv.key)) {
                Preferences.setScreenPreference(context, adv.key, true);
                Util.notifyMoreText(context, adv.desc, adv.getIntent(context), requestCode, null, ticker);
            }

        }
    }

    /**
     * Builds the intent from intentFunc on first call and caches it. Returns null when neither an
     * intent nor a function was given.
     */
    public Intent getIntent(Context context) {
        if (intent == null && intentFunc!=null){
            intent = intentFunc.run(context);
        }
        return intent;
    }
}
