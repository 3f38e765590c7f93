/*
 * Callback that takes five items and returns nothing.
 */
package com.fenvolia.common.action;

public interface Action5<T, T2, T3, T4, T5> {
    void run(T item1, T2 item2, T3 item3, T4 item4, T5 item5);
}
