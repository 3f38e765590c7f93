/*
 * Parses one billing JSON string into product id, type, display price, title, description, numeric
 * price and currency, and keeps the raw JSON for toString. Missing keys give empty strings or zero
 * through optString and optLong, while malformed JSON throws JSONException from the constructor.
 */
package com.fenvolia.common.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    String mTitle;
    String mDescription;
    String mJson;
    double price;
    String currency;

    public String getCurrency() {
        return currency;
    }

    public double getPriceDouble() {
        return price;
    }

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // Defaults the item type to "inapp".
        this("inapp", jsonSkuDetails);
    }
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        long priceMicros = o.optLong("price_amount_micros");
        //noinspection PointlessArithmeticExpression
        price = (double)priceMicros / (1 * 1000 * 1000);
        currency = o.optString("price_currency_code");
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
