/*
 * Reported by AutoDB when an item class has no field marked IsId.
 */
package com.fenvolia.common8.db.autodb;

public class ExceptionNoId extends Exception {
    public ExceptionNoId() {
        super("No ID field present");
    }
}
