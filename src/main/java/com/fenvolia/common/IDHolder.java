package com.fenvolia.common;

/**
 * An item that lists match back to the picked entry by id.
 */
public interface IDHolder {
    String getId();
}
