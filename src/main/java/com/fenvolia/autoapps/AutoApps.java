/*
 * List of AutoApp entries, with static helpers that classify a version name as alpha, beta or
 * release candidate, either for a given string or for the running app's own version.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvolia.common.Util;

import java.util.ArrayList;

public class AutoApps extends ArrayList<AutoApp>{
    public static final String AUTOAPPSHUB_PACKAGE = "com.fenvolia.autoappshub";
	private static final long serialVersionUID = -8900314706341624802L;
    /**
     * Beta takes precedence: "2.0b" and "2.0-alpha-beta" are beta only, while "2.0a" and
     * "2.0-alpha" are alpha. A null version is neither.
     */
    public static synchronized boolean isAlpha(String version) {
        if (version == null) return false;
        if (isBeta(version)) return false;
        return version.endsWith("a") || version.contains("alpha");
    }

    public static synchronized boolean isReleaseCandidate(String version) {
        if (version == null) return false;
        return version.contains("rc");
    }

    public static synchronized boolean isBeta(String version) {
        if (version == null) return false;
        return version.endsWith("b") || version.contains("beta");
    }

    public static synchronized boolean isAlpha(Context context) {
        return isAlpha(getVersion(context));
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Util.notifyException(context, e);
        }
        return null;
    }

    /**
     * A null version, as returned when the own package lookup fails, passes all three checks and
     * counts as production.
     */
    public static synchronized boolean isProduction(Context context) {
        String version = getVersion(context);
        return !isAlpha(version) && !isBeta(version)&& !isReleaseCandidate(version);
    }

    public static synchronized boolean isBeta(Context context) {
        return isBeta(getVersion(context));
    }
    /**
     * Compares against getPackage, so a lite package name matches an entry whose full app is not
     * installed. Returns the first match, or null.
     */
    public AutoApp getByPackage(String packageName) {
        for (AutoApp autoApp : this) {
            if (packageName.equals(autoApp.getPackage())){
                return autoApp;
            }

        }
        return null;
    }
}
