/*
 * Shows the images picked for a field and lets the user add, replace, delete or confirm them,
 * using ModelSelectImages for state and AdapterSelectImages for the rows. The done button and row
 * deletes go to the model. render then acts on the state the model publishes: an image marked for
 * editing opens a single-image picker, and a finished list is returned as the activity result.
 * Other code calls the companion selectImages with existing paths and gets back the chosen
 * SelectedImages.
 */
package com.fenvolia.common.browseforstuff

import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.fenvolia.common.R
import com.fenvolia.common.Util
import com.fenvolia.common.UtilFile
import com.fenvolia.common.activity.BrowseForFiles
import com.fenvolia.common.databinding.ActivitySelectImagesBinding
import com.fenvolia.common.databinding.ControlSelectedImageBinding
import com.fenvolia.common.invoke
import com.fenvolia.common.startActivityForResult
import com.fenvolia.common.toPayloadIntent
import com.fenvolia.common.viewmodel.ViewBaseImplAdapter
import com.fenvolia.reactive.rx.util.DialogRx
import com.fenvolia.reactive.rx.util.invoke
import com.fenvolia.reactive.rx.util.subscribeWithDefaultErrorHandler

import io.reactivex.Single

open class ActivitySelectImages:
        ViewBaseImplAdapter<ActivitySelectImagesBinding, ControlSelectedImageBinding, ViewStateSelectImages, ModelSelectImages, SelectedImages, SelectedImage, AdapterSelectImages>() {

    override val presenterClass: Class<ModelSelectImages>
        get() = ModelSelectImages::class.java

    override val viewLayoutResId: Int
        get() = R.layout.activity_select_images

    override val recyclerViewId: Int
        get() = R.id.recyclerView

    /**
     * The screen width is divided by the scaled item width and truncated; for example 1080 px /
     * (200 px × 1.5) = 3.6, which gives 3 columns.
     */
    override val numberOfGridColumns: Int
        get() = calculateNoOfColumns(resources.getDimension(R.dimen.selected_image_size)*model.state.currentScale)

    override fun addSubscriptions(model: ModelSelectImages) {
        super.addSubscriptions(model)
        model {
        }
    }

    override fun getAdapter(
            activity: ViewBaseImplAdapter<ActivitySelectImagesBinding, ControlSelectedImageBinding, ViewStateSelectImages, ModelSelectImages, SelectedImages, SelectedImage, AdapterSelectImages>,
            items: SelectedImages,
            recyclerView: RecyclerView,
            actionOnClick: (SelectedImage) -> Unit
    ) = AdapterSelectImages(
            activity,
            model,
            items, recyclerView,
            actionOnClick)

    // How many items of the given width fit across the screen
    fun calculateNoOfColumns(itemWidthPixels: Float) = (context.resources.displayMetrics.widthPixels / itemWidthPixels).toInt()

    /**
     * Paths from the file picker are passed through fixFilePathNonNull and wrapped in a fresh
     * SelectedImages; multiple decides whether more than one image can be picked.
     */
    override fun addViaDialog(multiple: Boolean): Single<SelectedImages> = BrowseForFiles.getImages(context, multiple = multiple)
            .map {
                SelectedImages(it.map { UtilFile.fixFilePathNonNull(it) })
            }

    override fun deleteItem(item: SelectedImage) {
        model.deleteImage(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding.buttonDone.setOnClickListener {
            model.finish()
        }
        // Shows an instructions dialog under a fixed key; any error goes to the default handler,
        // and the result is ignored.
        DialogRx.instructions(DialogRx.ArgsInstructions(this, "instructionsmulitpleimages", "Here you can manage multiple images for the field.\n\nTouch any existing image to edit or delete it.")).subscribeWithDefaultErrorHandler{}
    }

    override fun render(viewState: ViewStateSelectImages) {
        // An image marked for editing opens a single-image picker; only the first returned path
        // replaces it, and an empty result leaves it unchanged.
        viewState.imageToEdit?.let {imageToEdit->
            addViaDialog(false).subscribeWithDefaultErrorHandler {
                if (it.count()>0) {
                    model.updateImage(imageToEdit, it[0].path)
                }
            }
        }
        // A list to finish with closes the screen and returns that list as the result.
        viewState.imagesToFinish?.let {
            Util.finishWithResult(context, it)
        }
    }

    override fun setListeners() {
    }

    companion object {
        /**
         * The existing paths become the payload of an intent for this activity; the result intent
         * is parsed back from JSON into SelectedImages.
         */
        fun selectImages(vararg existingPaths: String): SelectedImages {
            val intent = SelectedImages().apply {
                addAll(existingPaths.map { SelectedImage(it) })
            }.toPayloadIntent(ActivitySelectImages::class.java)
            return intent
                    .startActivityForResult {
                        it?.let { Util.getJsonPayloadFromIntent(it, SelectedImages::class.java) }
                    }
                    .invoke()
        }

        /**
         * Collection overload that spreads the paths into the vararg version.
         */
        fun selectImages(existingPaths: Collection<String>): SelectedImages {
            return selectImages(*existingPaths.toTypedArray())
        }
    }

}
