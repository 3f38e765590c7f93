package com.fenvolia.common.viewmodel

/** An error a model announces in its state; the view shows its message. */
class ViewModelStateError(val message: String)
