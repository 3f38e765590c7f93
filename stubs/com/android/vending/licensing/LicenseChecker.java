/*
 * Stand-in for the Play licensing library's com.android.vending.licensing.LicenseChecker
 * (Google's licensing library is not served). Licence servers are not rebuilt: this checker
 * ALWAYS refuses. checkAccess answers at once, on the calling thread, with dontAllow; no
 * start, setting, intent or key makes it answer allow.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey, String packageName) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }
}
