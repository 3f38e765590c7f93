/*
 * Exposes a saved position, list mode and pinch-zoom scale as properties delegated to preference
 * helpers, defaulting to SavedPosition(), Grid and 1f.
 */
package com.fenvolia.common.viewmodel

import com.fenvolia.common.preference
import com.fenvolia.common.preferenceFloat

abstract class ViewModelStateAdapter : ViewModelState() {
	var savedPosition by preference(
		SavedPosition::class.java,
		SavedPosition(),
		true,
		this.javaClass.name,
		"savedPosition"
	)
	var listMode by preference(ListMode::class.java, ListMode.Grid, true, this.javaClass.name, "listMode")
	var currentScale by preferenceFloat(1f, "modelPinchToZoomScale", "currentScale")
	//Scale/zoom
}
