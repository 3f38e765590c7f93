/*
 * One-item callback that returns nothing but may throw checked exceptions.
 */
package com.fenvolia.common.action;

public interface ActionWithException<TItem> {
    void run(TItem item) throws Exception;
}
