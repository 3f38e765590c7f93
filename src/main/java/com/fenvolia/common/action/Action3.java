/*
 * Callback that takes three items and returns nothing.
 */
package com.fenvolia.common.action;

public interface Action3<TItem, TItem2, TItem3> {
    void run(TItem item1, TItem2 item2, TItem3 item3);
}
