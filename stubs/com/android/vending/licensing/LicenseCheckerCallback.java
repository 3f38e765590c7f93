/*
 * Stand-in for the Play licensing library's com.android.vending.licensing.LicenseCheckerCallback
 * (Google's licensing library is not served). The stand-in LicenseChecker only ever calls
 * dontAllow.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    /** The licence server says the app is licensed. */
    void allow();

    /** The licence server says the app is not licensed. */
    void dontAllow();

    /** The check itself went wrong (not an answer about the licence). */
    void applicationError(ApplicationErrorCode errorCode);

    enum ApplicationErrorCode {
        /** A check was asked for while another was still running. */
        CHECK_IN_PROGRESS
    }
}
