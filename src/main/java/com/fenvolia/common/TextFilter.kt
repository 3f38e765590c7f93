/*
 * Holds mutable match options and tests text against them through Util.isMessageMatch.
 */
package com.fenvolia.common

class TextFilter(
    var filter: String? = null,
    var exact: Boolean = false,
    var regex: Boolean = false,
    var caseInsensitive: Boolean = false,
    var containsAll: Boolean = false,
    var invert: Boolean = false
) {
    fun isMatch(message: CharSequence?): Boolean {
        // A null message is passed on as null.
        val isMatch = Util.isMessageMatch(
            App.getContext(),
            message?.toString(),
            filter,
            "&#$&#$%#$%#%",
            exact,
            caseInsensitive,
            regex,
            null,
            containsAll
        )
        // With invert set, the filter accepts exactly the text it would otherwise reject.
        return if (invert) !isMatch else isMatch
    }
}
