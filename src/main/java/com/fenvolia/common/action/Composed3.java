/*
 * Extends the two-value Composed2 with a third value, set once in the constructor.
 */
package com.fenvolia.common.action;

public class Composed3<T1, T2, T3> extends Composed2<T1, T2> {

    private T3 third;

    public Composed3(T1 first, T2 second, T3 third) {
        super(first, second);
        this.third = third;
    }

    public T3 getThird() {
        return third;
    }
}
