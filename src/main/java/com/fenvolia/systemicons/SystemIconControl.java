/*
 * Renders one icon row from the control_system_icon layout, showing the drawable and its name. It
 * implements Checkable so that list selection can mark the row. The checked state is only a field
 * flag, and each Checkable method reads or writes it through isSelectedIcon and setSelectedIcon.
 */
package com.fenvolia.systemicons;

import android.app.Activity;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;

public class SystemIconControl extends ArrayListAdapterControl<SystemIcon, SystemIcons, SystemIconControl>  implements Checkable {

	
	private boolean isSelectedIcon;

	public SystemIconControl(Activity context, SystemIcon item, IArrayListAdapter<SystemIcons, SystemIcon> adapter) {
		super(context, item, adapter);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.control_system_icon;
	}

	/**
	 * Uses getResId, so the image is the checked id, and an unrenderable drawable shows as the
	 * launcher icon.
	 */
	@Override
	public void populateControl(SystemIcon item){
		((ImageView) findViewById(R.id.imageViewIcon)).setImageResource(item.getResId());
		((TextView)findViewById(R.id.textViewIconName)).setText(item.getResName());
	}

	@Override
	public boolean isChecked() {
		return isSelectedIcon();
	}

	@Override
	public void setChecked(boolean checked) {
		setSelectedIcon(checked);
	}

	@Override
	public void toggle() {
		setSelectedIcon(!isSelectedIcon());
	}

	public boolean isSelectedIcon() {
		return isSelectedIcon;
	}

	public void setSelectedIcon(boolean isSelectedIcon) {
		this.isSelectedIcon = isSelectedIcon;
	}


}
