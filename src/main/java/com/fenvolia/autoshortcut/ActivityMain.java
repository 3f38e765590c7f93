/*
 * Main screen of the app, built on a full-version billing base. It shows the deprecation dialog on
 * each creation and answers the base class's hooks with fixed values: an in-app full version with
 * no trial and no separate full-version package, purchased through the shared route, and the FAQ
 * page key "autoshortcut".
 */
package com.fenvolia.autoshortcut;

import android.os.Bundle;

import com.fenvolia.autoshortcutbase.R;
import com.fenvolia.common.billing.ActivityMainWithFullVersion;

public class ActivityMain extends ActivityMainWithFullVersion {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilAutoShortcut.showDeprecatedDialog(this);
    }

    @Override
	public int getLayoutResId() {
		return  R.layout.preferences;
	}

	@Override
	public String getPublicKey() {
		return null;
	}

    @Override
    protected String getTutorialsPage() { return null; }

    @Override
	protected String getFaqPage() {
		return "autoshortcut";
	}

	@Override
	public boolean hasTrial() {
		return false;
	}

	@Override
	public boolean hasInAppFull() {
		return true;
	}

	@Override
	public boolean isLite() {
		// Lite status comes from UtilAutoShortcut.isLite, the same check the configuration screen
		// uses.
		return UtilAutoShortcut.isLite(context);
	}

	@Override
	public String getFullVersionPackage() {
		return null;
	}

	@Override
	protected String getRewardedAdUnit() {
		return null;
	}

    @Override
    protected boolean shouldPurchaseThroughAutoApps() {
        return true;
    }

    @Override
	public boolean hasSeperateFullVersion() {
		return false;
	}

}
