/*
 * Stand-in for AdMob's com.google.android.gms.ads.AdRequest (play-services-ads is not served).
 * Ad services are not rebuilt: a request is built as the callers build it, but nothing ever
 * sends it; the stand-in ads answer it with ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdRequest {
    /** Test-device id the callers give for emulators. */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> testDevices;
    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        testDevices = Collections.unmodifiableList(new ArrayList<>(builder.testDevices));
        networkExtras = Collections.unmodifiableMap(new HashMap<>(builder.networkExtras));
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
