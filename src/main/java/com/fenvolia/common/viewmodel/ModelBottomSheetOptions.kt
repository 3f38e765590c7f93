/*
 * Declares an empty ViewModel subclass with no state or behaviour.
 */
package com.fenvolia.common.viewmodel

import android.arch.lifecycle.ViewModel

class ModelBottomSheetOptions: ViewModel() {
}
