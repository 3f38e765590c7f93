/*
 * Data holder for one SKU entry; id and licensed flag have chainable setters that return this,
 * while icon resource and support flag only have getters.
 */
package com.fenvolia.common.billing;

public class Sku {
    private String id;
    private String iconRes;
    private boolean isLicensed;
    private boolean isSupport;

    public String getId() {
        return id;
    }

    public boolean isLicensed() {
        return isLicensed;
    }

    public Sku setIsLicensed(boolean isLicensed) {
        this.isLicensed = isLicensed;
        return this;
    }

    public Sku setId(String id) {
        this.id = id;
        return this;
    }

    public String getIconRes() {
        return iconRes;
    }

    public boolean isSupport() {
        return isSupport;
    }
}
