/*
 * Supplies an empty SelectedImages whenever the in-memory repository needs a fresh list.
 */
package com.fenvolia.common.browseforstuff

import com.fenvolia.common.viewmodel.RepositoryBaseListMemory

class RepositorySelectImages : RepositoryBaseListMemory<SelectedImage, SelectedImages>() {
    override val newItems get() = SelectedImages()
}
