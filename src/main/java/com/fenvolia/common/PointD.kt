package com.fenvolia.common

/**
 * A point with fractional coordinates.
 */
data class PointD(val x: Double, val y: Double)
