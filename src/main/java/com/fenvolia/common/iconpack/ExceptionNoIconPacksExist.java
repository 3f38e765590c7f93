/*
 * Unchecked error raised when the device has no icon packs.
 */
package com.fenvolia.common.iconpack;

public class ExceptionNoIconPacksExist extends RuntimeException {
    public ExceptionNoIconPacksExist() {
        super("No Icon Packs exist on your system");
    }
}
