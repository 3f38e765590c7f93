/*
 * Maps two items to a result and may throw any exception.
 */
package com.fenvolia.common.action;

public interface Func3<TItem, TItem1, TReturn> {
    public TReturn call(TItem item, TItem1 item1) throws Exception;
}
