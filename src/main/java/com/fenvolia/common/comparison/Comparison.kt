/*
 * Base for checking an input string against a stored intended value, with an optional hook that
 * rewrites that value before each check.
 */
package com.fenvolia.common.comparison

abstract class Comparison(protected val intendedMessage: String) {
    abstract fun compare(number1: String?): Boolean
    var doBeforeComparingToIntendedValue: ((String)-> String)? = null
    fun getIntendedMessageAfterDoBeforeComparing(message: String): String {
        // Without a hook the message comes back unchanged.
        return doBeforeComparingToIntendedValue?.invoke(message) ?: message
    }
}
