/*
 * Loads Skus from the bundled raw resource named "skus" through the RawResource base;
 * shouldGetRemote returns false, so no remote copy is requested.
 */
package com.fenvolia.common.billing;

import android.content.Context;

import com.fenvolia.autoapps.RawResource;
import com.fenvolia.common.R;

public class RawResourceSkus extends RawResource<Skus>{
    public RawResourceSkus(Context context, Class<Skus> type) {
        super(context, type);
    }

    @Override
    protected boolean shouldGetRemote() {
        return false;
    }

    @Override
    public int getResourceId() {
        return R.raw.skus;
    }

    @Override
    public String getResourceName() {
        return "skus";
    }
}
