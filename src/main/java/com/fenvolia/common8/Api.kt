/*
 * Picks code paths by device API level and app target SDK, mostly for starting services. The
 * lambda helpers go through doForMin, which asks Api.isMin and passes the receiver to one of two
 * blocks. The service starters also check a target SDK, taken from Api.isMinApiAndTarget, a given
 * ApplicationInfo or currentTargetApi.
 */
package com.fenvolia.common8

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build

import com.fenvolia.common.App
import com.fenvolia.reactive.getWithActivity

import io.reactivex.Single

/**
 * Computed once: when App.getContext() or its applicationInfo is null it falls back to Api.LEVEL,
 * and it is never re-read.
 */
val currentTargetApi by lazy { App.getContext()?.applicationInfo?.targetSdkVersion ?: Api.LEVEL}
private fun <T> doForMin(value: T, block: (T) -> Unit, blockElse: (T) -> Unit, apiVersion: Int) {
    if (Api.isMin(apiVersion))
        block.invoke(value)
    else
        blockElse.invoke(value)
}
fun <T> T.MinOreo8_1(block: (T) -> Unit, blockElse: (T) -> Unit = {}) = doForMin(this, block, blockElse, Build.VERSION_CODES.O_MR1)
fun <T> T.MinOreo(block: (T) -> Unit, blockElse: (T) -> Unit) = doForMin(this, block, blockElse, Build.VERSION_CODES.O)
fun <T> T.MinOreo(block: (T) -> Unit) = doForMin(this, block, {}, Build.VERSION_CODES.O)
/**
 * Both checks must pass, so target 26 on a pre-O device, or target 25 on an O device, gives false.
 */
fun hasToRunServicesInForeground(targetSdkVersion: Int) = targetSdkVersion >= 26 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
fun startServiceDependingOnTargetApi(context: Context, intent: Intent) = if(Api.isMinApiAndTarget(Build.VERSION_CODES.O)) context.startForegroundService(intent) else context.startService(intent)
/**
 * At O level and target, a startService that throws is retried inside getWithActivity; otherwise
 * the result is wrapped as is, and any exception propagates.
 */
fun startServiceDependingOnTargetApiWithActivity(context: Context, intent: Intent): Single<ComponentName?> {
    return if(Api.isMinApiAndTarget(Build.VERSION_CODES.O)) {
        try {
            Single.just(context.startService(intent))
        } catch (e: Exception) {
            getWithActivity { Single.just(context.startService(intent)) }
        }
    }
    else
        Single.just(context.startService(intent))
}
/**
 * Uses the given ApplicationInfo's target instead of currentTargetApi.
 */
fun Context.startServiceDependingOnTargetApi(applicationInfo: ApplicationInfo, intent: Intent) = if(hasToRunServicesInForeground(applicationInfo.targetSdkVersion)) startForegroundService(intent) else startService(intent)
val Context.hasToRunServicesInForeground get() = hasToRunServicesInForeground(currentTargetApi)

// Runs the first given block whose API level is not above apiToTarget
fun forMinApi(
        oreo81: (() -> Unit)? = null,
        oreo: (() -> Unit)? = null,
        nougat71: (() -> Unit)? = null,
        nougat: (() -> Unit)? = null,
        marshmallow: (() -> Unit)? = null,
        lollipop51: (() -> Unit)? = null,
        lollipop: (() -> Unit)? = null,
        kitkat: (() -> Unit)? = null,
        jellybean43: (() -> Unit)? = null,
        jellybean42: (() -> Unit)? = null,
        jellybean: (() -> Unit)? = null,
        apiToTarget: Int = Build.VERSION.SDK_INT
) {
    // The list runs from high to low level, so find takes the highest supplied level not above
    // apiToTarget. With apiToTarget 25 and only oreo and nougat given, oreo (26) is skipped and
    // nougat (24) runs; if none qualify, nothing runs.
    listOf(
            Build.VERSION_CODES.O_MR1 to oreo81,
            Build.VERSION_CODES.O to oreo,
            Build.VERSION_CODES.N_MR1 to nougat71,
            Build.VERSION_CODES.N to nougat,
            Build.VERSION_CODES.M to marshmallow,
            Build.VERSION_CODES.LOLLIPOP_MR1 to lollipop51,
            Build.VERSION_CODES.LOLLIPOP to lollipop,
            Build.VERSION_CODES.KITKAT to kitkat,
            Build.VERSION_CODES.JELLY_BEAN_MR2 to jellybean43,
            Build.VERSION_CODES.JELLY_BEAN_MR1 to jellybean42,
            Build.VERSION_CODES.JELLY_BEAN to jellybean
    ).find { (api, runnable) ->
        if(runnable == null) return@find false
        api <= apiToTarget
    }?.second?.invoke()
}
