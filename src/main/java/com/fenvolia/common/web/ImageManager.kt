/*
 * Extension helpers that turn image path strings, drawables and byte arrays into bitmaps, icons
 * and cache files. loadImage first tries decoding android.resource paths directly and otherwise
 * goes through Picasso, either blocking for a bitmap or loading asynchronously into a view.
 * getCacheUri scales a bitmap, serializes it to bytes and names the cache file from the MD5 of
 * those bytes unless a prefix is given. It writes the file only when it is absent, then returns
 * its content Uri.
 */
package com.fenvolia.common.web

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.Icon
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.widget.ImageView
import com.fenvolia.common.App
import com.fenvolia.common.MD5
import com.fenvolia.common.R
import com.fenvolia.common.Util
import com.fenvolia.common.UtilFile
import com.fenvolia.common.UtilResources
import com.fenvolia.common.byteArray
import com.fenvolia.common.inputStream
import com.fenvolia.common.tryOrNull
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Runs the callback only when the path is non-null and getImage returns a bitmap; otherwise it
 * returns silently.
 */
fun String?.withBitmap(doIfExists: (Bitmap) -> Unit) {
    val imagePath = this?:return
    val image = ImageManager.getImage(App.getContext(), imagePath)?:return
    doIfExists(image)
}

fun String?.getBitmap(): Bitmap? =
    this?.let { ImageManager.getImage(App.getContext(), it) }

fun String?.loadImage(
    placeHolder: Int= R.drawable.ic_launcher,
    imageView: ImageView? = null,
    width: Int? = null,
    height: Int? = width
): Bitmap? {
    return this?.let {
        // An empty path yields null without touching imageView or calling Picasso.
        if (!it.isNotEmpty()) return null

        var bitmap: Bitmap? = null

        // A resource that cannot be found is reported and leaves bitmap null, so the Picasso path
        // below is tried instead.
        if (it.startsWith("android.resource://")) {
            bitmap = try {
                ImageManager.getAndroidResourceBitmap(App.getContext(), this, width, height)

            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                Util.notifyException(App.getContext(), e)
                null
            }
        }

        UtilFile.fixFilePath(this)

        if (bitmap != null) {
            imageView?.setImageBitmap(bitmap)
            return bitmap
        }

        val requestCreator = ImageManager.getPicasso().load(UtilFile.fixFilePath(this))
        requestCreator.also {
            // Resizing needs both sizes, but height defaults to width, so passing only width=64
            // requests 64x64.
            if (width != null && height != null)
                it.resize(width, height)
        }


        // Without a view the load blocks and any failure gives null; with a view it is
        // asynchronous and this call returns null.
        if (imageView == null) {
            try {
                bitmap = requestCreator.get()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }else{
            requestCreator.placeholder(placeHolder).into(
                imageView
            )
        }

        bitmap
    }
}

fun String?.toIcon(width: Int? = null, height: Int? = width) =
    this.loadImage(width = width, height = height)?.let{
        Icon.createWithBitmap(it)
    }

fun Drawable.tint(
    contextWithTheme: Context,
    tintAttrResId: Int
) = UtilResources.tint(contextWithTheme, this, tintAttrResId)

fun StateListDrawable.getBitmaps(): Array<Bitmap> {
    this.mutate()
    // Returns an empty array when the constant state is not a container state; null children and
    // children that fail conversion are dropped.
    val state = this.constantState as? DrawableContainer.DrawableContainerState ?: return arrayOf()
    val image: Array<Drawable?> = state.children
    return image.mapNotNull {
        it?.getBitmap()
    }.toTypedArray()
}


fun InputStream.getMd5() = MD5.calculateMD5(this)

/**
 * Returns the number of bytes copied, or 0 if the parent folders cannot be created; both streams
 * are closed even when copying throws.
 */
fun InputStream.toFile(file: File): Long {
    if (file.exists() && !file.isFile) throw IllegalStateException("To write inputstream to file must pass file, was ${file.absolutePath}")

    val fileFolder = file.parentFile
    if (!fileFolder.exists()) {
        if (!fileFolder.mkdirs())
            return 0
    }
    val outputStream = FileOutputStream(file)
    val countBytes: Long = try {
        this.copyTo(out = outputStream)
    } finally {
        outputStream.close()
        this.close()
    }
    return countBytes
}

fun ByteArray.getMd5() = this.inputStream.getMd5()
fun ByteArray.toFile(file: File) = this.inputStream.toFile(file)

fun ByteArray.getCacheFile(context: Context, filePrefix: String? = null, folder: String? = null): File {
    // The name comes from filePrefix, then the MD5 of the bytes, then "cachebitmap"; a file that
    // already exists under that name is reused without rewriting.
    val prefix = filePrefix ?: this.getMd5() ?: "cachebitmap"
    return com.fenvolia.common.getCacheFile(context, "$prefix.png", folder).also {
        if (!it.exists())
            this.toFile(it)
    }
}

fun Drawable.getBitmap(): Bitmap? {
    // A StateListDrawable yields the bitmap of its first convertible child, wrapped in tryOrNull.
    return if(this is StateListDrawable) tryOrNull {
        this.getBitmaps().firstOrNull()
    } else ImageManager.drawableToBitmap(this)
}

/**
 * Fits the bitmap inside the box keeping its aspect ratio: 200x100 into 100x100 gives ratio 2, so
 * height becomes 50 (100x50); 100x200 gives width 50 (50x100). A non-positive bound returns the
 * original unscaled.
 */
fun Bitmap.bitmapResizeNonNull(maxWidth: Int, maxHeight: Int): Bitmap {
    if (maxWidth==this.width && maxHeight==this.height) return this
    var width = maxWidth
    var height = maxHeight

    var image = this

    if (height > 0 && width > 0) {
        val ratioBitmap = this.width.toFloat() / this.height.toFloat()
        val ratioMax = width.toFloat() / height.toFloat()
        if (ratioMax > ratioBitmap) {
            width = (height.toFloat() * ratioBitmap).toInt()
        } else {
            height = (width.toFloat() / ratioBitmap).toInt()
        }
        image = Bitmap.createScaledBitmap(image, width, height, true)
    }
    return image
}

fun Bitmap.getCacheUri(context: Context, filePrefix: String? = null, folder: String? = null, width: Int? = null, height: Int? = null): Uri{
    // Scaling happens only when both width and height are given.
    val bitmapToSave = if (width!=null && height != null) bitmapResizeNonNull(width, height) else this
    return Util.getContentUriForFile(bitmapToSave.byteArray.getCacheFile(context, filePrefix, folder))
}
