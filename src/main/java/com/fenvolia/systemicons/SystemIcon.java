/*
 * Holds one drawable resource as an id and a display name, serving as an item for the list
 * adapter. getResId checks the stored id lazily. The first call made with an application context
 * loads the drawable and tests its class against a set of renderable types. It caches either the
 * id or the launcher icon in confirmedResId. Later calls reuse that cache, so calling setResId
 * after that point does not change what getResId returns. Without a context, the raw id is
 * returned unchecked.
 */
package com.fenvolia.systemicons;

import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

import com.fenvolia.common.App;
import com.fenvolia.common.R;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.Api;

public class SystemIcon extends ArrayListAdapterItem<SystemIcons, SystemIcon, SystemIconControl>{
	private int resId;
	private String resName;
	/**
	 * Null until getResId has checked the id with a context; after that it holds either resId or
	 * the launcher icon.
	 */
	private Integer confirmedResId;
	
	public SystemIcon(int resId) {
		this(resId, getDefaultName());
	}

	public SystemIcon(int resId, String resName) {
		setResId(resId);
		setResName(resName);
	}

	/**
	 * Falls back to a fixed label when there is no application context, so construction still
	 * works without a running app.
	 */
	private static String getDefaultName() {
		App context = App.getContext();
		if (context==null)
			return "Sample App";
		return context.getString(R.string.app_name);
	}
		
	public int getResId() {

		App context = App.getContext();
		if (context==null) return resId;
		if (confirmedResId==null){
			Drawable drawable = null;
			try {
				// The two-argument getDrawable, which takes a theme, is only available from
				// Lollipop on, so older devices use the one-argument overload.
				if (Api.isMin(Build.VERSION_CODES.LOLLIPOP))
					drawable = context.getResources().getDrawable(resId, null);
				else
					drawable =context.getResources().getDrawable(resId);
			} catch (Throwable t) {
				// an unloadable drawable falls back to the launcher icon below
			}
			
			// A load failure or a null result is cached as the launcher icon, so an unusable id
			// such as 0 is loaded only once.
			if (drawable==null){
				this.confirmedResId = R.drawable.ic_launcher;
			}
			else{
				// only drawable types known to render in an ImageView are accepted
				boolean isValid = drawable instanceof BitmapDrawable;
				if (!isValid)
					isValid|=drawable instanceof NinePatchDrawable;
				if (!isValid)
					isValid|=drawable instanceof StateListDrawable;
				if (!isValid)
					isValid|=drawable instanceof InsetDrawable;
				if (!isValid)
					isValid|=drawable instanceof GradientDrawable;
				if (!isValid)
					isValid|=drawable instanceof TransitionDrawable;
				if (!isValid)
					isValid|=drawable instanceof LayerDrawable;
				if (!isValid)
					isValid|=drawable instanceof ColorDrawable;
				if (!isValid)
					isValid|=drawable instanceof AnimationDrawable;
				// Vector, ripple and animated vector drawables exist only from Lollipop, and
				// adaptive icons only from O, so those checks depend on the running API level.
				if (!isValid&&Api.isMin(Build.VERSION_CODES.LOLLIPOP)){
					isValid|=drawable instanceof VectorDrawable;
					if (!isValid)
						isValid|=drawable instanceof RippleDrawable;
					if (!isValid)
						isValid|=drawable instanceof AnimatedVectorDrawable;
				}

				if (!isValid&&Api.isMin(Build.VERSION_CODES.O)){
					isValid|=drawable instanceof AdaptiveIconDrawable;
				}


				if (!isValid){
					this.confirmedResId = R.drawable.ic_launcher;
				}
				else
					this.confirmedResId=resId;
			}
		}
		
		// This guard makes a missing or zero cached id still yield the launcher icon rather than
		// an unusable resource.
		return confirmedResId!=null&&confirmedResId!=0?confirmedResId:R.drawable.ic_launcher;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}


	/**
	 * The adapter identifies items by the raw resId, not the checked one, so two icons that both
	 * fall back to the launcher keep distinct ids.
	 */
	@Override
	public Object getAdapterItemId() {
		return resId;
	}

	public String getResName() {
		return resName;
	}
	public void setResName(String resName) {
		this.resName = resName;
	}

	@Override
	public String toString() {
		return getResName();
	}

}
