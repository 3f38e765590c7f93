/*
 * The factory ArrayListAdapter calls to build a new AdControl row for an Ad when it has no view to
 * reuse.
 */
package com.fenvolia.common.adapter;

import android.app.Activity;

import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class AdControlFactory implements ArrayListAdapterControlFactory<AdControl, Ad, Ads> {
    @Override
    public AdControl create(Activity context, Ad item, IArrayListAdapter<Ads, Ad> parent) {
        return new AdControl(context,item,parent);
    }
}
