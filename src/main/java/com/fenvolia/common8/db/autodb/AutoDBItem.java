package com.fenvolia.common8.db.autodb;

/**
 * Base of AutoDB items: the TEXT id column. AutoDB fills a missing id with a fresh UUID when the
 * item is written.
 */
public class AutoDBItem {
    @AutoDBField(IsId = true)
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
