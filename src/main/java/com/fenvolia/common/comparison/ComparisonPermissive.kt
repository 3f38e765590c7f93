/*
 * Fallback comparison that defers to Util.isMessageMatchPermissive with the app context, the input
 * and the hook-rewritten stored text, with no prefix removed.
 */
package com.fenvolia.common.comparison

import com.fenvolia.common.Util
import com.fenvolia.common.context

class ComparisonPermissive internal constructor(toCompare: String) : Comparison(toCompare) {
    override fun compare(number: String?) = Util.isMessageMatchPermissive(context, number, getIntendedMessageAfterDoBeforeComparing(intendedMessage))
}
