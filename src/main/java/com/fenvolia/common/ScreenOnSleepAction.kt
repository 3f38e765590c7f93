/*
 * Invoking runs sleepOneSecond, which passes 1000 to Util.sleep.
 */
package com.fenvolia.common

internal object ScreenOnSleepAction : () -> Unit {
    override fun invoke() {
        sleepOneSecond()
    }

    fun sleepOneSecond() {
        Util.sleep(1000)
    }

}
