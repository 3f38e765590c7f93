/*
 * Pairs a mutable image path with a random UUID id that survives path edits.
 */
package com.fenvolia.common.browseforstuff

import com.fenvolia.common.fromLastIndexOf
import java.util.UUID

data class SelectedImage(
        var path: String,
        val uniqueId: String = UUID.randomUUID().toString()
) {
    val name: String get() = path.fromLastIndexOf("/")
}
