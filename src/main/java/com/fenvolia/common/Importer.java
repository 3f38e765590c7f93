package com.fenvolia.common;

import com.fenvolia.common.action.Action;

/**
 * Imports what the given data (an Intent's data string) points to and hands the result to callback.
 */
public interface Importer<T> {
    void importAsync(String dataString, Action<T> callback);
}
