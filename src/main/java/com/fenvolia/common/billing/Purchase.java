package com.fenvolia.common.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned in-app item or subscription, read from the purchase data the store signs (a JSON
 * object whose "productId" is the sku).
 */
public class Purchase {
    String mItemType;
    String mSku;
    String mOriginalJson;

    /**
     * @param itemType "inapp" or "subs"
     * @param jsonPurchaseInfo the signed purchase data
     * @throws JSONException if the data is not a JSON object
     */
    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }
}
