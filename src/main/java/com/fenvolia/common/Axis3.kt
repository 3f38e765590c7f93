package com.fenvolia.common

/**
 * One sensor reading on three axes.
 */
data class Axis3(val x: Float, val y: Float, val z: Float)
