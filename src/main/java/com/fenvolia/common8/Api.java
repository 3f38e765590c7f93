/*
 * Compares the device's SDK level with named API level constants. The checks cover at-least,
 * at-most, strictly below, strictly above and exact level, and one also requires the app's target
 * API to reach the level.
 */
package com.fenvolia.common8;

import android.os.Build;

public class Api {
    /**
     * Read once when the class loads, and used by every check below.
     */
    public static final int LEVEL = Build.VERSION.SDK_INT;
    public static final int FROYO = 8;
    public static final int GINGERBREAD = 9;
    public static final int GINGERBREAD_MR1 = 10;
    public static final int HONEYCOMB = 11;
    public static final int ICS = 14;
    public static final int JELLYBEAN = 16;
    public static final int JELLYBEAN4_2 = 17;
    public static final int JELLYBEAN4_3 = 18;
    public static final int KITKAT = 19;
    public static final int KITKAT_WATCH = 20;
    public static final int LOLLIPOP = 21;
    public static final int LOLLIPOP5_1 = 22;
    public static final int MARSHMALLOW = 23;
    public static final int N = 24;
    public static final int N_MR1 = 25;
    public static final int OREO = 26;
    public static final int OREO8_1 = 27;
    public static final int PIE = 28;
    public static final int Q = 29;
    public static final int R = 30;
    public static final int S = 31;
    public static final int SL = 32;
    public static final int T = 33;


    public static boolean isMin(int level) {
        return LEVEL >= level;
    }

    public static boolean isMinApiAndTarget(int level) {
        // Both the device and the app's target API must reach the level. A device on 33 with
        // target 31 gives false for T.
        return isMin(level) && ApiKt.getCurrentTargetApi() >= level;
    }

    public static boolean isMax(int level) {
        // This check is inclusive while isBelow is strict. On level 28, isMax(PIE) is true but
        // isBelow(PIE) is false.
        return LEVEL <= level;
    }

    public static boolean isBelow(int level) {
        return LEVEL < level;
    }

    public static boolean isAbove(int level) {
        return LEVEL > level;
    }

    public static boolean is(int level) {
        return LEVEL == level;
    }

}
