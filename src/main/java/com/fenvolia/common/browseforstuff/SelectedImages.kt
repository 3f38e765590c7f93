/*
 * List of SelectedImage that starts empty or is built from paths. Both path constructors wrap each
 * path in a new SelectedImage with its own random id, keeping the input order.
 */
package com.fenvolia.common.browseforstuff

import com.fenvolia.common.viewmodel.ModelList

open class SelectedImages() : ModelList<SelectedImage>() {
    constructor(vararg paths: String) : this() {
        val images =
            paths.map {
                SelectedImage(it)
            }
        addAll(images)
    }

    constructor(paths: Collection<String>) : this() {
        val images =
            paths.map {
                SelectedImage(it)
            }
        addAll(images)
    }
}
