package com.fenvolia.common

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.hardware.SensorManager
import android.os.Build
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Date

/**
 * The application context, for code that has no Context at hand.
 */
val context: App get() = App.getContext()

/**
 * Milliseconds since the epoch.
 */
val now: Long get() = System.currentTimeMillis()

/**
 * The block's result, or null when it throws.
 */
inline fun <T> tryOrNull(block: () -> T): T? = try {
    block()
} catch (e: Exception) {
    null
}

fun isUIThread() = Looper.myLooper() == Looper.getMainLooper()

/**
 * Runs block with this as its receiver, so `model { ... }` reads the model's members directly.
 */
operator fun <T> T.invoke(block: T.() -> Unit) = block()

/**
 * Adds the disposable (a null one is skipped) and returns the same composite, so additions chain.
 */
operator fun CompositeDisposable.plus(disposable: Disposable?): CompositeDisposable {
    disposable?.let { add(it) }
    return this
}

/**
 * Milliseconds from other to this.
 */
operator fun Date.minus(other: Date): Long = time - other.time

/**
 * From Android 12 a PendingIntent must say whether it is mutable; these are filled in by the
 * system (fill-in intents of notifications and services), so FLAG_MUTABLE is added there.
 */
fun addPendingIntentFlagMutableIfNeeded(flags: Int): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags or PendingIntent.FLAG_MUTABLE else flags

private fun getPermissionAskedKey(permission: String) = "userwasaskedpermission$permission"

/**
 * Records that the user was shown the system request for each permission.
 */
fun setUserWasAskedPermission(vararg permissions: String) {
    permissions.forEach { Preferences.setScreenPreference(context, getPermissionAskedKey(it), true) }
}

/**
 * True when the permission is missing, the user was asked before and the system will no longer
 * show its dialog ("don't ask again"), so only the app's settings screen can grant it.
 */
fun shouldShowDialogDirectingToSettings(activity: Activity, permission: String): Boolean {
    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return false
    if (!Preferences.getScreenPreferenceBoolean(activity, getPermissionAskedKey(permission), false)) return false
    return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
}

fun getResourceString(resId: Int): String = context.getString(resId)

/**
 * The label the launcher shows for this app.
 */
fun Context.getAppName(): String = applicationInfo.loadLabel(packageManager).toString()

@get:JvmName("appName")
val Context.appName: String get() = getAppName()

/**
 * This drawable resource id as a Drawable, or null when it doesn't exist.
 */
fun Int.toDrawable(): Drawable? = tryOrNull { ContextCompat.getDrawable(context, this) }

fun Context.getSensorManager(): SensorManager? = getSystemService(Context.SENSOR_SERVICE) as? SensorManager

/**
 * The public methods (own and inherited) that carry the annotation, each with it.
 */
fun <TAnnotation : Annotation> Class<*>.getMethodsAndAnnotations(annotationClass: Class<TAnnotation>): List<MethodAndAnnotation<TAnnotation>> =
    methods.mapNotNull { method -> method.getAnnotation(annotationClass)?.let { MethodAndAnnotation(method, it) } }
