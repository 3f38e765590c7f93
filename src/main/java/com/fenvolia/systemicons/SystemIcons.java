/*
 * Binds DrawableIcons to the platform's android.R.drawable class, so a non-empty construction
 * loads each of its static fields as an icon.
 */
package com.fenvolia.systemicons;

import android.R;

public class SystemIcons extends DrawableIcons{
	@Override
	public Class<R.drawable> getDrawableClass() {
		return R.drawable.class;
	}

    public SystemIcons() {
		super();
	}
	public SystemIcons(boolean emptyIcons) {
		super(emptyIcons);
	}

	public SystemIcons(int defaultResId,  String defaultResName) {
		super(defaultResId,defaultResName);
	}

	private static final long serialVersionUID = -311204691440094566L;

	/**
	 * The constructor first loads the platform drawables. The given class's icons are then
	 * inserted ahead of them, so name lookups prefer them, and misses fall back to the library
	 * launcher icon with defaultResName.
	 */
	public static SystemIcons getAllAppIcons(final Class<?> drawableClass, String defaultResName) {
		SystemIcons iAppIcons = new SystemIcons(com.fenvolia.common.R.drawable.ic_launcher,defaultResName);
		iAppIcons.addAll(0,new DrawableIcons() {
			
			private static final long serialVersionUID = 6564757494735463992L;

			@Override
			public Class<?> getDrawableClass() {
				return drawableClass;
			}
		});
		return iAppIcons;
	}

}
