/*
 * Holds the two events the view model raises: an image to edit and the finished list.
 */
package com.fenvolia.common.browseforstuff

import com.fenvolia.common.viewmodel.Event
import com.fenvolia.common.viewmodel.ViewModelStateAdapter

class ViewStateSelectImages : ViewModelStateAdapter() {
    var imageToEdit: SelectedImage? by Event()
    var imagesToFinish: SelectedImages? by Event()
}
