/*
 * Abstract collection of AutoApp controls built from an AutoApps list and shared arguments. The
 * concrete control type is fixed by the subclass's type argument.
 */
package com.fenvolia.autoapps;

import com.fenvolia.common.adapter.Controls;

public abstract class AutoAppControls<TArgs extends AutoAppArgs, TAutoAppControl extends AutoAppControl<TArgs>> extends Controls<TArgs, AutoApp, TAutoAppControl,AutoApps>{

	private static final long serialVersionUID = -7446631247524655649L;
	public AutoAppControls(AutoApps elements, TArgs args) {
		super(elements, args);
	}
	

	
	

}
