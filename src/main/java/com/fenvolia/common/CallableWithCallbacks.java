package com.fenvolia.common;

/**
 * Work that reports its outcome by running one of two callbacks.
 */
public interface CallableWithCallbacks {
    void call(Runnable runOnSuccess, Runnable runOnFailure) throws Exception;
}
