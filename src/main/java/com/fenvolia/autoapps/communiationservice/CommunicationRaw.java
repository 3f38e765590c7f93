/*
 * Mutable holder for three strings: a target package, a data payload and a type name; each setter
 * returns this so calls chain, e.g. new CommunicationRaw().setType(t).setData(d).
 */
package com.fenvolia.autoapps.communiationservice;

public class CommunicationRaw {
    public String getPackageToSendTo() {
        return packageToSendTo;
    }

    public CommunicationRaw setPackageToSendTo(String packageToSendTo) {
        this.packageToSendTo = packageToSendTo;
        return this;
    }

    private String packageToSendTo;

    public String getData() {
        return data;
    }

    public CommunicationRaw setData(String data) {
        this.data = data;
        return this;
    }

    private String data;

    public String getType() {
        return type;
    }

    public CommunicationRaw setType(String type) {
        this.type = type;
        return this;
    }

    private String type;
}
