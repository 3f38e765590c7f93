/*
 * An event naming the tile service class whose tile should refresh.
 */
package com.fenvolia.common25;

public class UpdateTile {
    private String serviceName;

    public UpdateTile(String serviceName) {

        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
