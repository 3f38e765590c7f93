package com.fenvolia.autoapps;

import android.content.Context;

/**
 * Implemented by the class named in the string resource is_lite_class: tells the hub whether the app is still the
 * lite (locked) version.
 */
public interface IIsLite {
    boolean isLite(Context context);
}
