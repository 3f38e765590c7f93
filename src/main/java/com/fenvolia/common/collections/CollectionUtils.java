package com.fenvolia.common.collections;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionUtils {

    /**
     * One-argument mapping that throws nothing checked.
     */
    public interface IFunc<T, R> {
        R run(T item);
    }

    /**
     * Maps each item in order; a null collection gives an empty list.
     */
    public static <T, R> ArrayList<R> select(Collection<T> items, IFunc<T, R> func) {
        ArrayList<R> result = new ArrayList<>();
        if (items == null) return result;
        for (T item : items) result.add(func.run(item));
        return result;
    }
}
