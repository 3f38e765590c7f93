/*
 * Immutable holder of three float components, x, y and z, with value equality.
 */
package com.fenvolia.common

data class Orientation(val x: Float, val y: Float, val z: Float)
