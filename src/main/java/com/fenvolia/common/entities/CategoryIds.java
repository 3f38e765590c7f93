/*
 * A StringList of category ids that uses its own multi-character separator when split from and
 * joined into a single string.
 */
package com.fenvolia.common.entities;

public class CategoryIds extends StringList {
    @Override
    protected String getSeperator() {
        return "§§§§";
    }

    public CategoryIds(String s) {
        super(s);
    }

    public CategoryIds() {
        super();
    }

    private static final long serialVersionUID = 4278145985705059979L;
}
