/*
 * Bottom-sheet entry: label, optional icon, action, and a visibility test defaulting to true.
 */
package com.fenvolia.common.viewmodel

class BottomSheetOption<TItem>(val iconResId:Int? = null, val labelResId:Int, val actionToPerform:(TItem)->Unit, val shouldShow:(TItem)->Boolean = { true })
