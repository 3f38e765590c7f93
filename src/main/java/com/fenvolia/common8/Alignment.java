package com.fenvolia.common8;

import android.view.Gravity;

/**
 * Horizontal alignment of a notification table column. Text cells pick their left, center or
 * right view by it; image cells take getGravity().
 */
public enum Alignment {
    Left(Gravity.LEFT | Gravity.CENTER_VERTICAL),
    Center(Gravity.CENTER),
    Right(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

    private final int gravity;

    Alignment(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
