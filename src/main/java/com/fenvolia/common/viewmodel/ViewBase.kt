/*
 * Declares a view that exposes a view model which is also a ModelBase of the view's state type.
 */
package com.fenvolia.common.viewmodel

import android.arch.lifecycle.ViewModel
import android.databinding.ViewDataBinding

interface ViewBase<T, TDataBinding : ViewDataBinding, TViewState: ViewModelState> where T: ViewModel, T: ModelBase<TViewState> {
    val model: T
}
