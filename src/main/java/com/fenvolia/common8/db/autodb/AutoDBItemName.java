/*
 * Adds a nullable text column, name, to the columns AutoDBItem contributes.
 */
package com.fenvolia.common8.db.autodb;

public class AutoDBItemName extends AutoDBItem {
    @AutoDBField
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
