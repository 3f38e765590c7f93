package com.fenvolia.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Conversions between density-independent units and this screen's pixels.
 */
public class UtilScreen {

    private static DisplayMetrics getDisplayMetrics(Context context) {
        if (context == null) context = App.getContext();
        return context == null ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics();
    }

    /**
     * Rounded to whole pixels: 48dp at density 2 gives 96. Null gives null.
     */
    public static Integer dpToPixels(Context context, Integer dp) {
        if (dp == null) return null;
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context)));
    }

    /**
     * Rounded to whole dp: 96px at density 2 gives 48.
     */
    public static int pixelsToDp(Context context, int pixels) {
        return Math.round(pixels / getDisplayMetrics(context).density);
    }

    /**
     * Scaled by density and the user's font size, so text follows the font-size setting. Null gives
     * 0.
     */
    public static float spToPixels(Context context, Integer sp) {
        if (sp == null) return 0;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics(context));
    }
}
