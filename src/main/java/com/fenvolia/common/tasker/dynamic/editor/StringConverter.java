package com.fenvolia.common.tasker.dynamic.editor;

/**
 * Turns a field value of type T into the text stored for Tasker and back. The separator splits or
 * joins the items of array values.
 */
public abstract class StringConverter<T> {
    public abstract T convert(String value, String separator);

    public abstract String convert(T value, String separator);
}
