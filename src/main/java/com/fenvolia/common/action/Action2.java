/*
 * Callback that takes two items and returns nothing.
 */
package com.fenvolia.common.action;

public interface Action2<TItem, TItem1> {
    void run(TItem item, TItem1 item1);
}
