/*
 * List adapter that binds a set of AutoApp controls to an AdapterView, fixing the generic base
 * adapter's item, list, control and argument types to the AutoApps family.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.widget.AdapterView;

import com.fenvolia.common.adapter.ArrayAdapterFenvolia;

public class ArrayAdapterAutoApps<TArgs extends AutoAppArgs, TAutoAppControls extends AutoAppControls<TArgs, TAutoAppControl>, TAutoAppControl extends AutoAppControl<TArgs>> extends ArrayAdapterFenvolia<AutoApp, AutoApps, TAutoAppControl, TAutoAppControls, TArgs>{

	public ArrayAdapterAutoApps(Context context, AdapterView<?> view, TAutoAppControls elements) {
		super(context, view, elements);
	}

	
}
