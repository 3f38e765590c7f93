package com.fenvolia.common.action;

/**
 * Two values kept together, set only by the constructor.
 */
public class Composed2<T1, T2> {

    private T1 first;
    private T2 second;

    public Composed2(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }

    public T1 getFirst() {
        return first;
    }

    public T2 getSecond() {
        return second;
    }
}
