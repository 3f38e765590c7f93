package com.fenvolia.common.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What a billing query found: the details of the skus asked about and the purchases owned, each
 * by sku.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /**
     * Null when the sku is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * Every owned purchase, of any item type.
     */
    public ArrayList<Purchase> getPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }

    public Map<String, SkuDetails> getSkuMap() {
        return mSkuMap;
    }
}
