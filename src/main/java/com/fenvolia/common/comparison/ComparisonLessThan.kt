/*
 * Passes Util.lessThan the parsed input first and the stored number second, and yields false
 * whenever either side fails to parse.
 */
package com.fenvolia.common.comparison

import com.fenvolia.common.Util

class ComparisonLessThan internal constructor(toCompare: String) : ComparisonNumber(toCompare) {
    override fun compareSpecific(number1: Number, number2: Number) = Util.lessThan(number1, number2)
    override val compareNulls = false

}
