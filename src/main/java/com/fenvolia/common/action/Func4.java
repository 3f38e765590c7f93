/*
 * Maps three items to a result and may throw any exception.
 */
package com.fenvolia.common.action;

public interface Func4<TItem, TItem1, TItem2, TReturn> {
    public TReturn call(TItem item1, TItem1 item2, TItem2 item3) throws Exception;
}
