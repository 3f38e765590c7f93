/*
 * Maps an enum constant to its declared name.
 */
package com.fenvolia.common

object EnumToName : (Enum<*>) -> String {
    override fun invoke(p1: Enum<*>): String {
        return p1.name
    }
}
