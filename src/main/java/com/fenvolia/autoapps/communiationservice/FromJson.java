/*
 * Rebuilds a Communication of the given class from its JSON data.
 */
package com.fenvolia.autoapps.communiationservice;

public interface FromJson {
    Communication fromJson(String data, Class<? extends Communication> gcmClass);
}
