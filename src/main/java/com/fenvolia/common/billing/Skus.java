package com.fenvolia.common.billing;

import java.util.ArrayList;

/**
 * The app's skus (as read by RawResourceSkus from the "skus" raw resource, a JSON array of Sku),
 * with whether the last licence query reached the billing service.
 */
public class Skus extends ArrayList<Sku> {
    private boolean isSuccess;

    public ArrayList<String> getSkuIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Sku sku : this)
            ids.add(sku.getId());
        return ids;
    }

    public Skus setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
        return this;
    }

    /**
     * Marks every sku licensed.
     */
    public Skus setAllLicensed() {
        for (Sku sku : this)
            sku.setIsLicensed(true);
        return this;
    }
}
