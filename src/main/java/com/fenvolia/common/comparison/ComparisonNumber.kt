/*
 * Parses the input and the stored value, minus its leading marker, with Util.parseNumber; the hook
 * runs on the stored text first. Subclasses decide only when both sides parse. Otherwise
 * compareNulls answers when both sides fail and compareNull1 when one side fails.
 */
package com.fenvolia.common.comparison

import com.fenvolia.common.Util

abstract class ComparisonNumber internal constructor(toCompare: String) : Comparison(toCompare) {
    abstract fun compareSpecific(number1: Number, number2: Number): Boolean
    override fun compare(number: String?) = compare(Util.parseNumber(number, null))

    private fun compare(number1: Number?): Boolean {
        // The stored number is parsed again on every call, so a hook set after construction still
        // takes effect.
        val number2 = toCompareNumber
        return when {
            number1 == null -> if (number2 == null) compareNulls else compareNull1
            number2 == null -> compareNull1
            else -> compareSpecific(number1, number2)
        }

    }

    open val compareNull1 = false
    abstract val compareNulls: Boolean
    protected val toCompareNumber: Number?
        get() = getNumber(numberOfStartCharsToRemove)

    /**
     * One character strips the marker; for example "<10" leaves "10" to be parsed.
     */
    protected open val numberOfStartCharsToRemove = 1

    protected  open fun getNumber(numberOfStartCharsToRemove: Int): Number? {
        val number =
            intendedMessage.substring(numberOfStartCharsToRemove)
        return Util.parseNumber(getIntendedMessageAfterDoBeforeComparing(number), null)
    }
}
