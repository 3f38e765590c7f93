/*
 * Binds each SelectedImage to the control_selected_image row layout, loading the preview from the
 * item's path. The preview size is the base dimension scaled by the model's currentScale. The path
 * text is shown or hidden according to the model's list mode.
 */
package com.fenvolia.common.browseforstuff

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View

import com.fenvolia.common.App
import com.fenvolia.common.R
import com.fenvolia.common.databinding.ControlSelectedImageBinding
import com.fenvolia.common.viewmodel.AdapterViewBinding
import com.fenvolia.common.viewmodel.ListMode
import com.fenvolia.common.web.loadImage

class AdapterSelectImages(context: Activity, model: ModelSelectImages, selectedImages: SelectedImages, recyclerView: RecyclerView, actionOnClick: (SelectedImage) -> Unit): AdapterViewBinding<ControlSelectedImageBinding, ModelSelectImages, SelectedImages, SelectedImage>(
        context
        ,
        model
        ,
        selectedImages
        ,
        recyclerView
        ,
        actionOnClick) {
    override fun getItemLayout(): Int = R.layout.control_selected_image
    /**
     * The unscaled preview size, read from the app resources once, on first use.
     */
    val originalImageSize: Float by lazy { App.getContext().resources.getDimension(R.dimen.selected_image_size) }

    override fun populateItem(itemBinder: ControlSelectedImageBinding, item: SelectedImage) {
        item.path.loadImage(imageView = itemBinder.imageViewPreview)
        // The scaled size is truncated to whole pixels; for example 200 × 1.5 gives 300 px for
        // both the width and the height.
        val imageSize = (originalImageSize*model.state.currentScale).toInt()
        itemBinder.imageViewPreview.apply {
            layoutParams.apply {
                width = imageSize
                height = imageSize
            }
            minimumWidth = imageSize
            minimumHeight = imageSize
        }
        itemBinder.textViewPath.apply {
            text = item.path
            // Grid mode hides the path text and list mode shows it.
            visibility = when(model.state.listMode) {
                ListMode.Grid-> View.GONE
                ListMode.List-> View.VISIBLE
            }
        }
    }
}
