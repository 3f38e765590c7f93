/*
 * Sets up a preference-based main screen whose content and unlock options come from the subclass's
 * abstract answers. onCreate loads the preferences, then links the FAQ and tutorials preferences
 * to help pages or drops them, then keeps the full-version preference only when it can lead
 * somewhere. That preference's click, like any outside call to unlockFullVersion, picks between
 * the store page and the purchase screen.
 */
package com.fenvolia.common.billing;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.fenvolia.common.Advertisement;
import com.fenvolia.common.Constants;
import com.fenvolia.common.R;

/**
 * An app's main screen: the preference screen from getLayoutResId, its FAQ and tutorials pages, and while the
 * app is lite, the full-version unlock (a separate full-version app from its store page, or the purchase through
 * ActivityBuyFullVersion, which goes through AutoApps when shouldPurchaseThroughAutoApps).
 */
public abstract class ActivityMainWithFullVersion extends PreferenceActivity {
    /**
     * Set to this in onCreate; the click listeners and unlockFullVersion read it, so it is null
     * before onCreate runs.
     */
    protected Context context;

    public abstract int getLayoutResId();

    public abstract String getPublicKey();

    /** A page under the public help pages; null hides its preference. */
    protected abstract String getTutorialsPage();

    protected abstract String getFaqPage();

    public abstract boolean hasTrial();

    public abstract boolean hasInAppFull();

    public abstract boolean isLite();

    public abstract String getFullVersionPackage();

    protected abstract String getRewardedAdUnit();

    protected abstract boolean shouldPurchaseThroughAutoApps();

    public abstract boolean hasSeperateFullVersion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must come before every findPreference below, which only find preferences this resource
        // added.
        addPreferencesFromResource(getLayoutResId());
        setPagePreference(R.string.config_faq, getFaqPage());
        setPagePreference(R.string.config_tutorials, getTutorialsPage());
        Preference fullVersion = findPreference(getString(R.string.config_full_version));
        // A layout without the full-version preference needs no wiring, so setup ends here.
        if (fullVersion == null) return;
        // Shown only when the app is lite and has a way to unlock; a lite app with neither in-app
        // nor separate full version loses it.
        if (isLite() && (hasInAppFull() || hasSeperateFullVersion())) {
            fullVersion.setOnPreferenceClickListener(preference -> {
                unlockFullVersion();
                return true;
            });
        } else {
            getPreferenceScreen().removePreference(fullVersion);
        }
    }

    private void setPagePreference(int keyId, String page) {
        Preference preference = findPreference(getString(keyId));
        if (preference == null) return;
        // A null page removes the preference, as the app has nowhere to send it.
        if (page == null) {
            getPreferenceScreen().removePreference(preference);
            return;
        }
        preference.setOnPreferenceClickListener(clicked -> {
            com.fenvolia.common.Util.openUrl(context, Constants.PUBLIC_WEBPAGES_PREFIX_HELP + page);
            return true;
        });
    }

    public void unlockFullVersion() {
        // Checked first, so an app with both a separate full version and an in-app purchase sends
        // the user to the store page.
        if (hasSeperateFullVersion()) {
            startActivity(Advertisement.getFullVersionFromMarketIntent(getFullVersionPackage()));
        } else {
            ActivityBuyFullVersion.startBuyFullVersionActivity(context, getPublicKey(), hasTrial(), null, shouldPurchaseThroughAutoApps());
        }
    }
}
