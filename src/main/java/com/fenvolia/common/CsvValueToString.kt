/*
 * Converts any value to text with toString; null becomes "null".
 */
package com.fenvolia.common

object CsvValueToString : (Any?) -> String {
    override fun invoke(p1: Any?): String {
        return p1.toString()
    }
}
