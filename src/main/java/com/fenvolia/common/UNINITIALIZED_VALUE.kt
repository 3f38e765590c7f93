package com.fenvolia.common

/**
 * Being an object, it is a single instance that can be told apart by identity. Internal, so
 * LazyInvalidatable (another file) can use it as its "not computed" marker.
 */
internal object UNINITIALIZED_VALUE
