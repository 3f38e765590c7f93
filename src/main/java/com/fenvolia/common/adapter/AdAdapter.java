/*
 * Binds an Ads list to a ListView by fixing ArrayListAdapter's type parameters to Ads, Ad and
 * AdControl. All list behavior comes from the base class.
 */
package com.fenvolia.common.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class AdAdapter extends ArrayListAdapter<Ads, Ad, AdControl> {

    public AdAdapter(Activity context, Ads ads, ArrayListAdapterControlFactory<AdControl, Ad, Ads> controlFactory, ListView listView) {
        super(context, ads, controlFactory, listView);
    }

}
