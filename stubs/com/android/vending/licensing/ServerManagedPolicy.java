/*
 * Stand-in for the Play licensing library's com.android.vending.licensing.ServerManagedPolicy
 * (Google's licensing library is not served). Licence servers are not rebuilt: there are no
 * server answers to cache or follow, so this policy holds nothing; the stand-in LicenseChecker
 * always refuses.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
