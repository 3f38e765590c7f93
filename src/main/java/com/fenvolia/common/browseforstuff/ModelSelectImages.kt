/*
 * View model for an in-memory list of selected images, stored in a RepositorySelectImages.
 * handleIntent loads an optional JSON list of images, normalising each path with
 * fixFilePathNonNull, and then adds one item if the list is empty. Later changes go through the
 * repository's insert, update, delete and replace calls. The edit option and finish report to the
 * view by setting event fields on ViewStateSelectImages. finish strips the file prefix from every
 * path before handing the list back.
 */
package com.fenvolia.common.browseforstuff

import android.app.Application
import android.content.Intent
import com.fenvolia.common.Util
import com.fenvolia.common.UtilFile
import com.fenvolia.common.viewmodel.BaseViewModelImplAdapterMemory
import com.fenvolia.common.viewmodel.BottomSheetOption
import com.fenvolia.common.viewmodel.BottomSheetOptions

class ModelSelectImages(app: Application) :
    BaseViewModelImplAdapterMemory<RepositorySelectImages, SelectedImages, SelectedImage,
            ViewStateSelectImages
            >(app) {
    override val newState: ViewStateSelectImages get() = ViewStateSelectImages()

    override fun getItemLabel(item: SelectedImage): String {
        return item.name
    }

    override val newRepository: RepositorySelectImages get() = RepositorySelectImages()

    fun finish() {
        repository.get().addDestroy {
            announceState {
                // Hand back plain paths without the file prefix
                it.forEach {
                    it.path = UtilFile.removeFilePrefixNotNull(it.path)
                }
                imagesToFinish = it
            }
        }
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // A missing or unparsed payload gives null, so nothing is inserted.
        Util.getJsonPayloadFromIntent(intent, SelectedImages::class.java)?.let { selectedImages ->
            selectedImages.forEach {
                it.path = UtilFile.fixFilePathNonNull(it.path)
            }
            repository.insert(selectedImages)
        }
        // Runs after any insert, so an intent with no images or an empty list still opens with
        // exactly one item from addItem.
        repository.get().addDestroy {
            if (it.size == 0) addItem()
        }
    }

    override fun addBottomSheetOptions(options: BottomSheetOptions<SelectedImage>) {
        super.addBottomSheetOptions(options)
        options.add(
            BottomSheetOption(
                com.fenvolia.common.R.drawable.edit,
                com.fenvolia.common.R.string.edit, {
                    // Sets imageToEdit to the tapped item so the view can open an editor for it.
                    announceState {
                        imageToEdit = it
                    }
                }
            )
        )
    }

    // Changes the item in place, saves it, and returns the same instance.
    fun updateImage(item: SelectedImage, newPath: String): SelectedImage {
        item.path = newPath
        repository.update(item)
        return item
    }

    override fun onScale(scale: Float) {
        super.onScale(scale)
        // Sends the items out again so observers see them after the scale change.
        repository.announceItems()
    }

    fun deleteAllImages() {
        // Clears the list by swapping in an empty one; handleIntent's one-item top-up does not run
        // here.
        repository.replace(SelectedImages())
    }

    fun deleteImage(item: SelectedImage) {
        repository.delete(item)
    }

    fun addImages(vararg images: SelectedImage) {
        addImages(images.toList())
    }

    fun addImages(vararg paths: String) {
        addImages(paths.toList())
    }

    fun addImages(paths: List<String>) {
        // Every path gets a new SelectedImage with its own random uniqueId.
        val images = paths.map { SelectedImage(it) }
        addImages(images)
    }

    fun addImages(images: Collection<SelectedImage>) {
        addItems(images)
    }

}
