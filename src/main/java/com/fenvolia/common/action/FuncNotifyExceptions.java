/*
 * Runs the subclass's callSpecific. Any Throwable, errors included, is reported through
 * Util.notifyException and yields null, so a failure looks like a null result.
 */
package com.fenvolia.common.action;

import com.fenvolia.common.Util;

public abstract class FuncNotifyExceptions<TReturn> {
    protected abstract TReturn callSpecific() throws Exception;
    public TReturn call() {
        try {
            return callSpecific();
        } catch (Throwable e) {
            Util.notifyException(e);
            return null;
        }
    }
}
