/*
 * Builds a list of icons by reflecting over a drawable resource class: each static field's int
 * value becomes an icon's resource id, and the field's name becomes its name. Subclasses supply
 * that class through getDrawableClass. Lookups by name or id scan the list in order and return the
 * first match. On a miss they return a new icon built from the default id and name, or null when
 * no default name was set.
 */
package com.fenvolia.systemicons;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public abstract class DrawableIcons extends ArrayList<SystemIcon>{
	public abstract Class<?> getDrawableClass();

	public DrawableIcons() {
		this(false);
	}
	
	/**
	 * getDrawableClass is called from this superclass constructor, so an override must not depend
	 * on fields that the subclass sets in its own initialisers.
	 */
	public DrawableIcons(boolean emptyIcons) {
		if (!emptyIcons){
			Class<?> drawableClass = getDrawableClass();
			if (drawableClass == null)
				return;
			for (Field field:drawableClass.getDeclaredFields()){
				if (Modifier.isStatic(field.getModifiers())){
					try {
						// Reads the static value with a null receiver. A static field that is not
						// int-compatible throws IllegalArgumentException, which is logged, and the
						// field is skipped.
						this.add(field.getInt(null),field.getName());
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static final long serialVersionUID = 6476965849420620924L;

	private int defaultResId;

	private String defaultResName;
	public void add(Integer resId, String resName) {
		add(new SystemIcon(resId,resName));
	}
	
	public DrawableIcons(int defaultResId,  String defaultResName) {
		// The reflective scan runs first, so the default id and name never change the list
		// contents.
		this();
		this.defaultResId = defaultResId;
		this.defaultResName = defaultResName;
	}
	/**
	 * Duplicated names resolve to the earliest entry, so icons inserted at index 0 take
	 * precedence.
	 */
	public SystemIcon getByName(String name){
		if (name == null||name.equals(""))
			return getDefaultOrNull();
		for (SystemIcon icon : this) {
			if (icon.getResName().equals(name))
				return icon;
		}
		return getDefaultOrNull();
	}

	/**
	 * Returns a new instance on each call, so callers cannot compare defaults by identity.
	 */
	private SystemIcon getDefaultOrNull() {
		if (defaultResName == null)
			return null;
		return new SystemIcon(defaultResId,defaultResName);
	}

	public SystemIcon getByResId(int id){
		for (SystemIcon icon : this) {
			if (icon.getResId()==id)
				return icon;
		}
		return getDefaultOrNull();
	}
}
