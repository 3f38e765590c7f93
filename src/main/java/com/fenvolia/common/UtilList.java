package com.fenvolia.common;

import android.content.Context;

import com.fenvolia.common.action.Func2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Queries over lists with Func2 conditions and mappings, which may throw. A null list counts as
 * empty.
 * <p>
 * Forms that take a Context report an exception from the function there (Util.notifyException)
 * and answer null (false for any and all). Forms without one rethrow it, wrapped in a
 * RuntimeException when it is checked.
 */
public class UtilList {

    // ---------------------------------------------------------------- without a Context

    /**
     * Each item mapped in order.
     */
    public static <T, R> ArrayList<R> select(Iterable<T> items, Func2<T, R> func) {
        try {
            return selectOrThrow(items, func);
        } catch (Exception e) {
            throw asRuntime(e);
        }
    }

    public static <T, R> ArrayList<R> select(T[] items, Func2<T, R> func) {
        return select(asList(items), func);
    }

    /**
     * The items the condition is true for, in order.
     */
    public static <T> ArrayList<T> where(Iterable<T> items, Func2<T, Boolean> condition) {
        try {
            return whereOrThrow(items, condition);
        } catch (Exception e) {
            throw asRuntime(e);
        }
    }

    /**
     * The smallest value the function gives, skipping nulls; null when there is none.
     */
    public static <T, R extends Comparable<? super R>> R min(Iterable<T> items, Func2<T, R> func) {
        R min = null;
        if (items == null) return null;
        try {
            for (T item : items) {
                R value = func.call(item);
                if (value != null && (min == null || value.compareTo(min) < 0)) min = value;
            }
        } catch (Exception e) {
            throw asRuntime(e);
        }
        return min;
    }

    // ---------------------------------------------------------------- with a Context

    public static <T, R> ArrayList<R> select(Context context, Iterable<T> items, Func2<T, R> func) {
        try {
            return selectOrThrow(items, func);
        } catch (Exception e) {
            Util.notifyException(context, e);
            return null;
        }
    }

    public static <T, R> ArrayList<R> select(Context context, T[] items, Func2<T, R> func) {
        return select(context, asList(items), func);
    }

    public static <T> ArrayList<T> where(Context context, Iterable<T> items, Func2<T, Boolean> condition) {
        try {
            return whereOrThrow(items, condition);
        } catch (Exception e) {
            Util.notifyException(context, e);
            return null;
        }
    }

    /**
     * The first item the condition is true for, or null.
     */
    public static <T> T first(Context context, Iterable<T> items, Func2<T, Boolean> condition) {
        if (items == null) return null;
        try {
            for (T item : items) {
                if (isTrue(condition.call(item))) return item;
            }
        } catch (Exception e) {
            Util.notifyException(context, e);
        }
        return null;
    }

    /**
     * The last item the condition is true for, or null.
     */
    public static <T> T last(Context context, Iterable<T> items, Func2<T, Boolean> condition) {
        T last = null;
        if (items == null) return null;
        try {
            for (T item : items) {
                if (isTrue(condition.call(item))) last = item;
            }
        } catch (Exception e) {
            Util.notifyException(context, e);
            return null;
        }
        return last;
    }

    /**
     * Whether the condition is true for at least one of the items.
     */
    @SafeVarargs
    public static <T> boolean any(Context context, Func2<T, Boolean> condition, T... items) {
        if (items == null) return false;
        try {
            for (T item : items) {
                if (isTrue(condition.call(item))) return true;
            }
        } catch (Exception e) {
            Util.notifyException(context, e);
        }
        return false;
    }

    /**
     * Whether the condition is true for every item (so true for none).
     */
    public static <T> boolean all(Context context, Func2<T, Boolean> condition, Iterable<T> items) {
        if (items == null) return true;
        try {
            for (T item : items) {
                if (!isTrue(condition.call(item))) return false;
            }
        } catch (Exception e) {
            Util.notifyException(context, e);
            return false;
        }
        return true;
    }

    /**
     * The items without repeats, in order: an item whose key (by equals) an earlier item already
     * had is left out.
     */
    public static <T, K> ArrayList<T> unique(Context context, Iterable<T> items, Func2<T, K> key) {
        ArrayList<T> result = new ArrayList<>();
        if (items == null) return result;
        HashSet<K> seen = new HashSet<>();
        try {
            for (T item : items) {
                if (seen.add(key.call(item))) result.add(item);
            }
        } catch (Exception e) {
            Util.notifyException(context, e);
            return null;
        }
        return result;
    }

    // ---------------------------------------------------------------- shared

    private static <T, R> ArrayList<R> selectOrThrow(Iterable<T> items, Func2<T, R> func) throws Exception {
        ArrayList<R> result = new ArrayList<>();
        if (items == null) return result;
        for (T item : items) result.add(func.call(item));
        return result;
    }

    private static <T> ArrayList<T> whereOrThrow(Iterable<T> items, Func2<T, Boolean> condition) throws Exception {
        ArrayList<T> result = new ArrayList<>();
        if (items == null) return result;
        for (T item : items) {
            if (isTrue(condition.call(item))) result.add(item);
        }
        return result;
    }

    private static <T> List<T> asList(T[] items) {
        return items == null ? null : Arrays.asList(items);
    }

    private static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    private static RuntimeException asRuntime(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }
}
