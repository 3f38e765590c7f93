/*
 * Takes a snapshot of the screen and lock state at construction and derives from it whether the
 * screen is usable or can be unlocked. getWhen takes fresh snapshots on a background thread,
 * sleeping between attempts, until a predicate accepts one. It stops when the Single is disposed.
 * isDeviceLocked is a nullable Boolean, and isDeviceLockedNotNull maps null to false.
 */
package com.fenvolia.common;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import com.fenvolia.common8.Api;
import com.fenvolia.reactive.rx.util.UtilRx;

import io.reactivex.Single;
import io.reactivex.functions.Predicate;

public class ScreenState {
    private boolean isOn;
    private boolean isUnlocked;
    private boolean isSecure;
    private Boolean isDeviceLocked;

    public ScreenState(Context context) {
        isOn = Util.isScreenOn(context);
        isUnlocked = Util.isScreenUnlocked(context);
        isSecure = Util.isScreenLockedSecure(context);
        isDeviceLocked = Util.isDeviceLocked(context);
    }

    public static Single<ScreenState> getWhen(Context context, Predicate<ScreenState> predicate, int intervalMilis) {
        // doOnDispose sets this flag, so the polling loop inside map can see disposal and leave
        // between samples.
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        return UtilRx.doOnBackgroundThread()
                .doOnDispose(() -> cancelled.set(true))
                .map(voidd -> {
                    ScreenState screenState = null;
                    while (!cancelled.get()) {
                        screenState = new ScreenState(context);
                        if (predicate.test(screenState)) break;
                        Util.sleep(intervalMilis);
                    }
                    // After disposal the last sample may not match, so an exception is thrown
                    // instead of returning it.
                    if (cancelled.get())
                        throw new RuntimeException("Couldn't get screen state with condition: cancelled");
                    return screenState;
                });
    }

    public boolean isOn() {
        return isOn;
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public boolean isSecure() {
        return isSecure;
    }

    public Boolean isDeviceLocked() {
        return isDeviceLocked;
    }

    public boolean isDeviceLockedNotNull() {
        Boolean deviceLocked = isDeviceLocked();
        if (deviceLocked == null) return false;
        return  deviceLocked;
    }

    public boolean canScreenBeUnlockedOrIsUnlocked() {
        return isOnAndUnlocked() || canScreenBeUnlocked();
    }

    public boolean isOnAndUnlocked() {
        return isOn() && isUnlocked();
    }

    public boolean canScreenBeUnlocked() {
        // An already usable screen returns false here; canScreenBeUnlockedOrIsUnlocked covers that
        // case separately.
        if (isOnAndUnlocked()) return false;
        Boolean deviceLocked = isDeviceLocked();
        // True with no secure lock, or on API 24+ when the device reports not locked; e.g. secure
        // lock, locked false, API 23 gives false, and null locked state never passes the second
        // branch.
        return !isSecure() || (deviceLocked != null && !deviceLocked && Api.isMin(24));
    }
}
