/*
 * Holds one parsed call (an optional component, a name and string parameters) and renders it back
 * as `component.name(p1,p2)`. The brackets are left out when hasParenthesis is false. Only the
 * rendered form escapes backslashes, commas and parentheses inside parameters.
 */
package com.fenvolia.common

import kotlin.collections.joinToString
import kotlin.collections.map
import kotlin.collections.toTypedArray

class FunctionArgs(val name: String, val component: String?, val parameters: Array<String>, val hasParenthesis: Boolean = true) {
    val functionTextForToString by lazy {
        parameters.joinToString(",") { replaceSpecialCharactersForInput(it) }
    }
    val functionText: String by lazy { parameters.joinToString(separator = ",") }
    /**
     * Parameters from outside quotes keep their spaces, so `f(a, b)` gives ` b`, and this gives
     * the trimmed form.
     */
    val trimmedParameters by lazy { parameters.map { it.trim() }.toTypedArray() }
    override fun toString(): String {
        return "${if (component != null) "$component." else ""}$name${if (hasParenthesis) "(" else ""}$functionTextForToString${if (hasParenthesis) ")" else ""}"
    }

    companion object {
        @JvmStatic
        fun replaceSpecialCharactersForInput(functionText: String): String {
            return replaceSpecialStuff(functionText, ReplaceSpecialMode.ToString, *getSpecials())
        }
    }
}
