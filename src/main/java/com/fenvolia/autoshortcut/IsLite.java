/*
 * Exposes UtilAutoShortcut.isLite through the IIsLite interface, passing the given context
 * straight through.
 */
package com.fenvolia.autoshortcut;

import android.content.Context;

import com.fenvolia.autoapps.IIsLite;

public class IsLite implements IIsLite {
    @Override
    public boolean isLite(Context context) {
        return UtilAutoShortcut.isLite(context);
    }
}
