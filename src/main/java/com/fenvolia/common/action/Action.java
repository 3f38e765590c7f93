/*
 * Callback that takes one item and returns nothing.
 */
package com.fenvolia.common.action;

public interface Action<TItem> {
    void run(TItem item);
}
