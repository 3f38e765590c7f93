package com.fenvolia.common.action;

/**
 * Argument-less function returning a value; may throw.
 */
public interface Func<TReturn> {
    TReturn call() throws Exception;
}
