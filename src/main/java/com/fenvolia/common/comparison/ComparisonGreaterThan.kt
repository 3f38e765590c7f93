/*
 * Passes Util.greaterThan the parsed input first and the stored number second, and yields false
 * whenever either side fails to parse.
 */
package com.fenvolia.common.comparison

import com.fenvolia.common.Util

class ComparisonGreaterThan internal constructor(toCompare: String) : ComparisonNumber(toCompare) {
    override fun compareSpecific(number1: Number, number2: Number) = Util.greaterThan(number1, number2)
    override val compareNulls = false
}
