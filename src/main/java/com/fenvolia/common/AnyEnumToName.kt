/*
 * Gives an enum's name; non-enum or null input fails the cast.
 */
package com.fenvolia.common

object AnyEnumToName : (Any?) -> String {
    override fun invoke(p1: Any?): String {
        return (p1 as Enum<*>).name
    }
}
