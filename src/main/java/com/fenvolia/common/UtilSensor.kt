/*
 * Wraps Android sensor callbacks as RxJava observables: orientation fuses gravity and magnetometer
 * readings into azimuth, pitch and roll in degrees, and sensorEvents streams three values of any
 * sensor type. Each getter access builds a fresh PublishSubject and listener and registers the
 * listener at once, so readings that arrive before a subscription are dropped. Listeners are
 * unregistered when a subscriber disposes, and on failed registration an error observable is
 * returned.
 */
package com.fenvolia.common

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The receiver is a Sensor.TYPE_* constant; the result is null when there is no context, no sensor
 * manager or no default sensor of that type.
 */
val Int.sensor: Sensor? get() = App.getContext()?.getSensorManager()?.getDefaultSensor(this)

/**
 * Radians to degrees, e.g. 1.5708f gives about 90f.
 */
private val Float.degrees get() = Math.toDegrees(this.toDouble()).toFloat()

val orientation: Observable<Orientation>
    get() {
        //Declare the variables we are going to use
        val mGravity = FloatArray(3)
        val mGeomagnetic = FloatArray(3)
        // Rotation matrix based on current readings from gravity sensor and magnetometer.
        val R = FloatArray(9)
        val remappedR = FloatArray(9)
        val I = FloatArray(9)
        // Orientation angles in radians, converted to degrees before emitting.
        val orientationAngles = FloatArray(3)
        // Both flags stay false until the first reading of their sensor, so no orientation is
        // computed from the zero-filled arrays.
        var hasGrav = false
        var hasMag = false
        val publishSubject = PublishSubject.create<Orientation>()
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                // The values are copied into the arrays because SensorEvent.values is not kept
                // after the callback; other sensor types return early.
                if (event.sensor.type == Sensor.TYPE_GRAVITY){
                    mGravity[0] = event.values[0]
                    mGravity[1] = event.values[1]
                    mGravity[2] = event.values[2]
                    hasGrav = true
                }else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD){
                    mGeomagnetic[0] = event.values[0]
                    mGeomagnetic[1] = event.values[1]
                    mGeomagnetic[2] = event.values[2]
                    hasMag = true
                } else return
                // After both sensors have reported once, every new event of either type recomputes
                // from its own reading and the latest reading of the other.
                if (hasGrav && hasMag) {
                    SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic)
                    SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedR)
                    // Angles come from the remapped matrix remappedR, not R, so they use the
                    // swapped-axis frame.
                    SensorManager.getOrientation(remappedR, orientationAngles)
                    // getOrientation fills azimuth, pitch and roll in that order, which is the
                    // order passed to Orientation.
                    val orientationDegrees = orientationAngles.map { it.degrees }
                    publishSubject.onNext(Orientation(orientationDegrees[0], orientationDegrees[1], orientationDegrees[2]))
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

            }
        }

        // The magnetic field listener is only registered if the gravity one succeeded
        return if (registerOrientationListener(Sensor.TYPE_GRAVITY, listener) && registerOrientationListener(Sensor.TYPE_MAGNETIC_FIELD, listener)) {
            // The subject never completes here, so this cleanup runs when a subscriber disposes.
            publishSubject.doFinally {
                unregisterOrientationListener(Sensor.TYPE_GRAVITY, listener)
                unregisterOrientationListener(Sensor.TYPE_MAGNETIC_FIELD, listener)
            }
        } else {
            // Undoes a gravity registration that succeeded before the magnetometer failed.
            unregisterOrientationListener(Sensor.TYPE_GRAVITY, listener)
            unregisterOrientationListener(Sensor.TYPE_MAGNETIC_FIELD, listener)
            Observable.error(RuntimeException("Couldn't initiate sensors"))
        }
    }

private fun registerOrientationListener(sensorType: Int, listener: SensorEventListener): Boolean = context.getSensorManager()?.registerListener(listener, sensorType.sensor, SensorManager.SENSOR_DELAY_GAME) ?: false

/**
 * The result is Unit when a sensor manager exists, otherwise false; callers ignore it.
 */
private fun unregisterOrientationListener(sensorType: Int, listener: SensorEventListener): Any = context.getSensorManager()?.unregisterListener(listener, sensorType.sensor) ?: false


val Int.sensorEvents: Observable<Axis3>
    get() {
        val publishSubject = PublishSubject.create<Axis3>()
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                // Assumes the sensor reports at least three values.
                publishSubject.onNext(Axis3(event.values[0], event.values[1], event.values[2]))
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

            }
        }
        return if (registerSensorEventListener(this, listener)) {
            publishSubject.doFinally {
                unregisterSensorEventListener(this, listener)
            }
        } else {
            // Unregistering here lets a failed registration leave no listener behind.
            unregisterSensorEventListener(this, listener)
            Observable.error(RuntimeException("Couldn't initiate sensor type $this"))
        }
    }

private fun registerSensorEventListener(sensorType: Int, listener: SensorEventListener): Boolean = context.getSensorManager()?.registerListener(listener, sensorType.sensor, SensorManager.SENSOR_DELAY_GAME) ?: false

private fun unregisterSensorEventListener(sensorType: Int, listener: SensorEventListener): Any = context.getSensorManager()?.unregisterListener(listener, sensorType.sensor) ?: false
