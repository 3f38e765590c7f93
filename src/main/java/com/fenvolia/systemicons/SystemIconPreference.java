/*
 * A dialog preference that lets the user pick an icon and stores the icon's name as a string.
 * Opening it builds the icon list from the platform drawables, placing entries from any class set
 * through setAppIconsDrawablesClass in front. The list is shown in a separate, filterable list
 * dialog. Choosing an entry records its name and dismisses the preference dialog. Its close
 * handler then persists that name and calls notifyChanged so the summary is recomputed.
 */
package com.fenvolia.systemicons;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fenvolia.common.UtilList;
import com.fenvolia.common.UtilScreen;
import com.fenvolia.common.dialogs.list.DialogList;
import com.fenvolia.common.dialogs.list.DialogListItem;
import com.fenvolia.common.dialogs.list.DialogListItems;

import java.util.ArrayList;

public final class SystemIconPreference extends DialogPreference  {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.fenvolia.systemicons.SystemIconPreference";
	private static final int DEFAULT_CURRENT_VALUE = 50;

	private static final String ATTR_DEFAULT_VALUE = "defaultValue";
	private static final String ATTR_APP_ICONS = "appIconsClass";



	private static SystemIcons iPacks;
	private static boolean gettingIpacks;
	private ListView listViewSystemIcons;
	private String mCurrentValueText;
	private Context context;
	SystemIcons systemIcons;
	private Class<?> appIconsDrawablesClass;

	public SystemIconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		// With both buttons removed, the dialog closes only through an item choice or a cancel.
		setPositiveButtonText(null);
		setNegativeButtonText(null);
	}
	/**
	 * Built once per preference and then cached, so appIconsDrawablesClass must be set before the
	 * first call; a later change is not picked up.
	 */
	private SystemIcons getSystemIcons() {
		if (systemIcons==null){
			// The default has id 0 and name ic_launcher, so an unknown stored name resolves to
			// ic_launcher.
			systemIcons = new SystemIcons(0,"ic_launcher");
			if (appIconsDrawablesClass!=null){
				DrawableIcons appIcons = new DrawableIcons() {
					
					@Override
					public Class<?> getDrawableClass() {
						return appIconsDrawablesClass;
					}
				};
				// Inserting at index 0 puts app icons first, so they win name lookups over
				// platform drawables with the same name.
				if (appIcons.size()>0)
					systemIcons.addAll(0,appIcons);
			}
		}
		return systemIcons;
	}

	@Override
	protected View onCreateDialogView() {
		// Only the first opening reads the persisted value; later openings reuse the field, which
		// holds the last value written.
		if (this.mCurrentValueText==null){
			this.mCurrentValueText = getPersistedValue();
		}

		final SystemIcons icons = getSystemIcons();
		// Normalises the value to a known name, or to ic_launcher if the name is not found.
		this.mCurrentValueText = icons.getByName(this.mCurrentValueText).getResName();
		
		// Each entry uses the icon name as both label and id, so the callback gets the name back
		// through getId. The image uses the checked id and is sized to 40 dp.
		ArrayList<DialogListItem> libraries=UtilList.select(icons, it -> new DialogListItem(it.getResName(), it.getResName(),it.getResId(), UtilScreen.dpToPixels(getContext(),40)));
		DialogListItems iDialogListItems = new DialogListItems(libraries);
		iDialogListItems.setCanBeFiltered(true);
		DialogList.show(getContext(),"Icons",iDialogListItems,item->{
				if (item ==null)
					return;
				
				mCurrentValueText = item.getId();
				getDialog().dismiss();

		});

		// the icon list is shown in its own dialog, so this preference's dialog gets an empty view
		return new View(getContext());
	}
	/**
	 * positiveResult is ignored. After a cancel, the resolved current value is written, so an
	 * unknown stored name is replaced by ic_launcher.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult){
		super.onDialogClosed(positiveResult);
		if (shouldPersist()){
			persistString(mCurrentValueText);
		}
		notifyChanged();
	}
	
	@Override
	public CharSequence getSummary() {
		// Looking the name up builds the icon list on first display, and an unknown stored name
		// shows as ic_launcher.
		return "Icon: " + getPersistedIcon().getResName();
	}

	private String getPersistedValue() {
		return getPersistedString("ic_launcher");
	}
	private SystemIcon getPersistedIcon() {
		return getSystemIcons().getByName(getPersistedValue());
	}

	public void onStartTrackingTouch(SeekBar seek) {}
	public void onStopTrackingTouch(SeekBar seek) {}
	public Class<?> getAppIconsDrawablesClass() {
		return appIconsDrawablesClass;
	}
	public void setAppIconsDrawablesClass(Class<?> appIconsDrawablesClass) {
		this.appIconsDrawablesClass = appIconsDrawablesClass;
	}
}
