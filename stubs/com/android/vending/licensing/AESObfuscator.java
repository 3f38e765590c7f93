/*
 * Stand-in for the Play licensing library's com.android.vending.licensing.AESObfuscator
 * (Google's licensing library is not served). Licence servers are not rebuilt: the stand-in
 * policy stores no licence answers, so there is nothing to obfuscate and this holds nothing.
 */
package com.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
