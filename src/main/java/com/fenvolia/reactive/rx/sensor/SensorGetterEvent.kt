/*
 * Holds sensor readings, an accuracy and a nanosecond timestamp, built from either a SensorEvent
 * or a TriggerEvent.
 */
package com.fenvolia.reactive.rx.sensor

import android.hardware.SensorEvent
import android.hardware.TriggerEvent
import android.os.SystemClock

data class SensorGetterEvent(val values: FloatArray, val accuracy: Int, val time: Long = SystemClock.elapsedRealtimeNanos()) {
    /**
     * Null when values is empty.
     */
    val firstValue: Float? = values.firstOrNull()

    constructor(event: SensorEvent) : this(event.values, event.accuracy, event.timestamp)
    /**
     * TriggerEvent has no accuracy, so Int.MAX_VALUE fills that slot.
     */
    constructor(event: TriggerEvent) : this(event.values, Int.MAX_VALUE, event.timestamp)
}
