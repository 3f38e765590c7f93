/*
 * A list of Ad entries plus a header string, built from JSON text shaped as an object with
 * "header" and an "ads" array. Each array element has desc, name, package and icon strings.
 */
package com.fenvolia.common.adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ads extends ArrayList<Ad> {
    private static final long serialVersionUID = 6476065849420620924L;

    /**
     * Parse errors are swallowed, and whatever was read before the failure is returned. For
     * example, a third ad missing "icon" yields the header and the first two ads, and a missing
     * "header" yields an empty list.
     */
    public static Ads fromJson(String adsString) {
        Ads ads = new Ads();
        try {
            JSONObject adsJSON = new JSONObject(adsString);
            ads.setHeader(adsJSON.getString("header"));
            JSONArray adsArray = adsJSON.getJSONArray("ads");
            for (int i = 0; i < adsArray.length(); i++) {
                JSONObject adJSON = adsArray.getJSONObject(i);
                Ad ad = new Ad();
                ad.setDesc(adJSON.getString("desc"));
                ad.setName(adJSON.getString("name"));
                ad.setPackageName(adJSON.getString("package"));
                ad.setIcon(adJSON.getString("icon"));
                ads.add(ad);
            }

        } catch (JSONException ignored) {
        }
        return ads;
    }

    private String header;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
