package com.fenvolia.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class UtilResources {

    /**
     * Tints drawable in the colour the theme of contextWithTheme gives the attribute tintAttrResId
     * (colorAccent, say) and returns it. It is mutated first, so other drawables loaded from the
     * same resource keep their colour. When the theme has no colour for it, it stays untinted.
     */
    public static Drawable tint(Context contextWithTheme, Drawable drawable, int tintAttrResId) {
        if (drawable == null) return null;
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate()).mutate();
        TypedArray attributes = contextWithTheme.obtainStyledAttributes(new int[]{tintAttrResId});
        try {
            if (attributes.hasValue(0)) {
                DrawableCompat.setTint(wrapped, attributes.getColor(0, 0));
            }
        } finally {
            attributes.recycle();
        }
        return wrapped;
    }
}
