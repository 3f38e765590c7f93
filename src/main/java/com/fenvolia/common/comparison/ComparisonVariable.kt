/*
 * Passes whenever both the input and the text after "%" parse as numbers.
 */
package com.fenvolia.common.comparison

class ComparisonVariable internal constructor(toCompare: String) : ComparisonNumber(toCompare) {
    override fun compareSpecific(number1: Number, number2: Number) = true
    override val compareNulls = false

}
