/*
 * Maps one item to a result and may throw any exception.
 */
package com.fenvolia.common.action;

public interface Func2<TItem, TReturn> {
    TReturn call(TItem item) throws Exception;
}
