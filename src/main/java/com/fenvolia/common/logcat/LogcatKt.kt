/*
 * Sleep helpers delegating to Util.sleep, in milliseconds or seconds.
 */
@file:JvmName("LogcatKt")

package com.fenvolia.common.logcat

import com.fenvolia.common.Util

fun sleep(milis: Int) {
    Util.sleep(milis)
}

fun sleepS(seconds: Int) {
    sleep(seconds * 1000)
}
