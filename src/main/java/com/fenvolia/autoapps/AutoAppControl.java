/*
 * Control whose item is an AutoApp, with getAutoApp and setAutoApp as typed names for the
 * inherited item accessors.
 */
package com.fenvolia.autoapps;

import com.fenvolia.common.adapter.Control;

public abstract class AutoAppControl<TArgs extends AutoAppArgs> extends Control<TArgs, AutoApp> {

	public AutoApp getAutoApp() {
		return getItem();
	}
	
	public void setAutoApp(AutoApp item) {
		setItem(item);
	}

	public AutoAppControl(AutoApp autoApp) {
		super(autoApp);
	}
}
