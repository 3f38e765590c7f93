/*
 * Base for view states, giving each an optional error that renderBase shows as a toast.
 */
package com.fenvolia.common.viewmodel

abstract class ViewModelState  {
    var error by Event<ViewModelStateError?>()
}
