/*
 * Splits a string into a list on a separator chosen by each subclass and joins it back in
 * toString, which appends the separator after every element. Because String.split treats the
 * separator as a regular expression and drops trailing empty strings, that trailing separator adds
 * no empty element when the string is parsed again.
 */
package com.fenvolia.common.entities;

import java.util.ArrayList;

public abstract class StringList extends ArrayList<String> {
    public StringList(String s) {
        super();
        for (String part : s.split(getSeperator()))
            add(part);
    }

    protected abstract String getSeperator();

    public StringList() {

    }

    private static final long serialVersionUID = -1088615661447726635L;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        for (String s : this) {
            builder.append(s);
            builder.append(getSeperator());
        }
        return builder.toString();
    }
}
