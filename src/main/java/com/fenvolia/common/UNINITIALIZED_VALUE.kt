package com.fenvolia.common

/**
 * Being an object, it is a single instance that can be told apart by identity, and it is visible
 * only in this file.
 */
private object UNINITIALIZED_VALUE
