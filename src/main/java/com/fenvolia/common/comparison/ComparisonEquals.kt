/*
 * Matches input exactly against the text after the first "=", as rewritten by the hook.
 */
package com.fenvolia.common.comparison

class ComparisonEquals(toCompare: String) : Comparison(toCompare.substringAfter("=")) {
    override fun compare(number: String?): Boolean {
        return number == getIntendedMessageAfterDoBeforeComparing(intendedMessage)
    }
}
