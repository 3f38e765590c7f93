/*
 * Lets a settings screen pick files, icons or URLs and returns them as a list, which is stored in
 * a text preference as CSV. The instance get() runs in the background. When multiple images are
 * allowed it opens an image selector, seeded from the preference; otherwise it goes through the
 * companion's source chooser. That chooser offers app icons, icon pack icons, local files or a
 * direct URL, and fixFilePaths normalises whatever is picked. Local browsing launches a system
 * content picker; if storage read permission is missing, getFiles requests it and waits on
 * subject, which onRequestPermissionsResult completes or fails. Cancel and empty results surface
 * as the exception from cancelled().
 */
package com.fenvolia.common.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.preference.EditTextPreference
import com.fenvolia.common.App
import com.fenvolia.common.R
import com.fenvolia.common.Util
import com.fenvolia.common.UtilFile
import com.fenvolia.common.action.Action
import com.fenvolia.common.browseforstuff.ActivitySelectImages
import com.fenvolia.common.dialogs.list.DialogListItem
import com.fenvolia.common.dialogs.list.DialogListItems
import com.fenvolia.common.dpToPixels
import com.fenvolia.common.fromCsv
import com.fenvolia.common.startActivityForResult
import com.fenvolia.common.tasker.PreferenceActivitySingle
import com.fenvolia.common.toCsv
import com.fenvolia.common8.Api
import com.fenvolia.reactive.rx.exception.ExceptionEmptyDialogResult
import com.fenvolia.reactive.rx.util.DialogRx
import com.fenvolia.reactive.rx.util.UtilRx
import com.fenvolia.reactive.rx.util.getInBackground
import com.fenvolia.reactive.rx.util.getResultInBackground
import com.fenvolia.reactive.rx.util.invoke
import io.reactivex.Single
import io.reactivex.rxkotlin.toSingle
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.TimeUnit

/**
 * Wraps a preference so that picking files fills it. appIcons and allowDirectUrl default to the
 * value of iPack, so turning on iPack also offers app icons and URL entry unless they are set
 * explicitly.
 */
class BrowseForFiles @JvmOverloads constructor(
    context: PreferenceActivitySingle<*>,
    requestCode: Int,
    filesPref: EditTextPreference,
    val allowMultiple: Boolean = DEFAULT_ALLOW_MULTIPLE,
    val type: String = DEFAULT_TYPE,
    val iPack: Boolean = false,
    val showFunc: (() -> Boolean)? = null,
    val appIcons: Boolean = iPack,
    val useFileProvider: Boolean = false,
    val allowDirectUrl: Boolean = iPack,
    val allowLocalFiles: Boolean = true,
    val addFilePrefix: Boolean = false
) : BrowseForRx<List<String>>(context, requestCode, filesPref) {

    companion object {
        const val APPICONS = "appicons"
        const val IPACKICONS = "ipackicons"
        const val ICONPACKICONS = "iconpackicons"
        const val URL = "url"
        const val FILES = "files"
        const val CHOOSE_AN_IPACK = "Choose An Ipack"
        const val FILE_TYPE_IMAGE = "image/*"
        const val FILE_TYPE_SOUND = "audio/*"
        const val MATERIAL_DESIGN_ICONS = "materialdesignicons"
        private const val DEFAULT_ALLOW_MULTIPLE = false
        const val DEFAULT_TYPE = "*/*"
        const val ICON_SIZE = 32


        /**
         * Builds the source list in a fixed order: app icons, the two icon pack entries, files,
         * then URL. Each item id is one of the constants above and is matched later in
         * getFromSelectedTypeOfFile. For example, with iPack=false, appIcons=false and
         * allowLocalFiles=true, only FILES is added, so selectTypeOfFile skips the dialog.
         */
        private fun getImageOptions(iPack: Boolean, appIcons: Boolean, allowDirectUrl: Boolean = iPack, allowLocalFiles: Boolean = true): DialogListItems {
            val items = DialogListItems()
            val size = ICON_SIZE.dpToPixels()
            if (appIcons)
                items.add(DialogListItem(APPICONS, "App Icons", R.drawable.browse_files_apps, size))
            if (iPack) {
                items.add(DialogListItem(IPACKICONS, "Ipack Icons", R.drawable.browse_files_ipack, size))
                items.add(DialogListItem(ICONPACKICONS, "Icon Pack Icons", R.drawable.browse_files_icon_pack, size))
            }
            if (allowLocalFiles) {
                items.add(DialogListItem(FILES, "Files", R.drawable.browse_files_file, size))
            }
            if (allowDirectUrl)
                items.add(DialogListItem(URL, App.getContext().getString(R.string.direct_url), R.drawable.browse_files_url, size))
            return items
        }

        fun cancelled(): ExceptionEmptyDialogResult = DialogRx.getCancelledException()

        fun hasNeededPermisions() = Util.checkPermissions(App.getContext(), neededPermissions())

        private fun List<String>.getFilesString(): String = toCsv()

        /**
         * Blocks the calling thread until the picker returns, then joins the result as CSV. Any
         * throwable, including a cancel or missing permission, becomes null.
         */
        fun get(context: Activity, type: String = DEFAULT_TYPE, allowMultiple: Boolean = DEFAULT_ALLOW_MULTIPLE): String? {
            return try {
                showBrowseFileDialog(23123, type, allowMultiple).invoke().getFilesString()
            } catch (e: Throwable) {
                null
            }
        }

        @JvmStatic
        fun get(context: Activity, allowMultiple: Boolean = false, type: String = DEFAULT_TYPE) =
            get(context, type, allowMultiple)

        /**
         * Adds a millisecond timeout: if no result arrives in time, the Single errors and null is
         * returned.
         */
        @JvmStatic
        fun get(context: Activity, allowMultiple: Boolean = false, type: String = DEFAULT_TYPE, timeout: Long): String? {
            return try {
                showBrowseFileDialog(23123, type, allowMultiple).timeout(timeout, TimeUnit.MILLISECONDS).invoke().getFilesString()
            } catch (e: Throwable) {
                null
            }
        }

        /**
         * Null entries are always dropped; when doIt is false nothing else changes. Otherwise each
         * path passes through three steps in order. First it is converted by
         * getTaskerPathFromFile, keeping the original when that returns null. Then it optionally
         * goes through fixFilePathNonNull. Finally it is optionally turned into a content URI
         * string, again falling back to the input.
         */
        private fun fixFilePaths(files: ArrayList<String>, doIt: Boolean = true, useFileProvider: Boolean = false, addFilePrefix: Boolean = false): List<String> {
            if (!doIt)
                return files.filterNotNull()
            return files
                .filterNotNull()
                .map { UtilFile.getTaskerPathFromFile(App.getContext(), it) ?: it }
                .map { if(addFilePrefix) UtilFile.fixFilePathNonNull(it) else it }
                .map { if (useFileProvider) Util.getContentUriStringForFile(it) ?: it else it }
        }

        const val REQUEST_CODE_BROWSE_FILE_DIALOG = 37

        fun showBrowseFileDialog(requestCode: Int): Single<List<String>> = showBrowseFileDialog(requestCode, DEFAULT_TYPE)

        fun showBrowseFileDialog(
            requestCode: Int,
            type: String = DEFAULT_TYPE,
            multiple: Boolean = false,
            fixFilePath: Boolean = true
        ): Single<List<String>> {
            // Throws at once instead of returning a failed Single, so callers see the cancel
            // before any picker opens.
            if (!hasNeededPermisions())
                throw cancelled()
            return Intent(Intent.ACTION_GET_CONTENT)
                .apply {
                    // The multiple-selection extra is only sent on JELLY_BEAN_MR2 and above.
                    if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN_MR2))
                        this.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
                    this.type = type
                }
                .startActivityForResult(requestCode) {
                    // A null result Intent is treated as the user backing out.
                    if (it == null)
                        throw cancelled()

                    // A single pick arrives as the data string, which takes priority over
                    // clipData.
                    val dataString = it.dataString
                    if (dataString != null) {
                        return@startActivityForResult arrayListOf(dataString)
                    }
                    // Below JELLY_BEAN_MR2 clipData is not read, so a missing data string counts
                    // as a cancel.
                    if (Api.isBelow(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                        throw cancelled()
                    }
                    val clipData = it.clipData ?: throw cancelled()
                    ArrayList<String>().apply {
                        (0 until clipData.itemCount).forEach { i ->
                            val item = clipData.getItemAt(i)
                            // Clip items without a URI are skipped, so this list can come back
                            // empty.
                            item?.uri?.toString()?.let {
                                add(it)
                            }
                        }
                    }
                }
                .map {
                    // fixFilePaths takes an ArrayList, hence the copy. The file provider and file
                    // prefix options stay at their false defaults here.
                    fixFilePaths(ArrayList(it.toList()), fixFilePath)
                }
        }

        /**
         * Blocks on the app picker dialog and returns the chosen app's icon URL as a one-element
         * list.
         */
        private fun getAppIcons(context: Activity): ArrayList<String> {
            return arrayListOf(
                DialogRx
                    .app(context, DialogRx.AppArgs(false, false))
                    .invoke()
                    .iconUrl
            )
        }

        /**
         * Wraps the icon-select intent in a chooser; a result without a data string counts as a
         * cancel.
         */
        private fun getIpackIcons(context: Activity): ArrayList<String> {
            return arrayListOf(
                Intent
                    .createChooser(Intent("net.dinglisch.android.ipack.actions.ICON_SELECT"), CHOOSE_AN_IPACK)
                    .startActivityForResult { it?.dataString ?: throw cancelled() }
                    .invoke()
            )
        }

        private fun getIconPackIcons(context: Activity): ArrayList<String> {
            return arrayListOf(
                DialogRx
                    .iconPackIcon(context)
                    .invoke()
                    .url
            )
        }

        private fun getDirectUrl(context: Activity): ArrayList<String> {
            return arrayListOf(
                DialogRx
                    .input(context, App.getContext().getString(R.string.direct_url), "Insert a direct URL for the file", null)
                    .invoke()
            )
        }

        /**
         * With exactly one option, that option is returned directly and no dialog is shown.
         */
        private fun selectTypeOfFile(context: Activity, imageOptions: DialogListItems): Single<DialogListItem> {
            return if (imageOptions.size == 1)
                imageOptions.first().toSingle()
            else DialogRx.singleChoice(context, "Browsing for files...", false, imageOptions)
        }

        /**
         * Every branch collects the raw value or values and runs the same fixFilePaths with the
         * caller's options. An id not among the constants throws cancelled().
         */
        private fun getFromSelectedTypeOfFile(
            context: Activity,
            selectedId: String,
            useFileProvider: Boolean,
            addFilePrefix: Boolean,
            getFiles: () -> Single<List<String>>
        ): List<String> {
            val list = ArrayList<String>()

            return when (selectedId) {
                APPICONS -> {
                    list.addAll(getAppIcons(context))
                    fixFilePaths(list, true, useFileProvider, addFilePrefix)
                }
                ICONPACKICONS -> {
                    list.addAll(getIconPackIcons(context))
                    fixFilePaths(list, true, useFileProvider, addFilePrefix)
                }
                IPACKICONS -> {
                    list.addAll(getIpackIcons(context))
                    fixFilePaths(list, true, useFileProvider, addFilePrefix)
                }
                FILES -> {
                    // The first invoke obtains the Single from getFiles, and the second blocks
                    // until the picker result arrives.
                    list.addAll(getFiles.invoke().invoke())
                    fixFilePaths(list, true, useFileProvider, addFilePrefix)
                }
                URL -> {
                    list.addAll(getDirectUrl(context))
                    fixFilePaths(list, true, useFileProvider, addFilePrefix)
                }
                else -> throw cancelled()
            }

        }

        /**
         * Runs the source dialog and then the matching picker, blocking throughout, so it must not
         * be called on the main thread.
         */
        private fun selectFileTypeAndGetFileFromIt(context: Activity,
                                                   type: String = FILE_TYPE_IMAGE,
                                                   allowMultiple: Boolean = false,
                                                   iPack: Boolean = true,
                                                   appIcons: Boolean = true,
                                                   allowDirectUrl: Boolean = iPack,
                                                   allowLocalFiles: Boolean = true,
                                                   useFileProvider: Boolean = false,
                                                   addFilePrefix: Boolean = false,
                                                   getFiles: (() -> Single<List<String>>)? = null): List<String> {
            val selected = selectTypeOfFile(context, getImageOptions(iPack, appIcons, allowDirectUrl, allowLocalFiles)).invoke()
            return getFromSelectedTypeOfFile(
                context,
                selected.id,
                useFileProvider,
                addFilePrefix,
                getFiles ?: {
                    // Asks for unfixed paths, because getFromSelectedTypeOfFile applies
                    // fixFilePaths once afterwards.
                    showBrowseFileDialog(REQUEST_CODE_BROWSE_FILE_DIALOG, type, allowMultiple, false)
                }
            )
        }

        @JvmOverloads
        fun getImage(context: Activity,
                     type: String = FILE_TYPE_IMAGE,
                     allowMultiple: Boolean = false,
                     iPack: Boolean = true,
                     appIcons: Boolean = true,
                     allowDirectUrl: Boolean = iPack,
                     allowLocalFiles: Boolean = true,
                     useFileProvider: Boolean = false,
                     addFilePrefix: Boolean = false,
                     getFiles: (() -> Single<List<String>>)? = null
        ): String? {
            return try {
                // Errors go to DialogRx.handleError before null is returned, unlike get(), which
                // swallows them silently.
                selectFileTypeAndGetFileFromIt(context, type, allowMultiple, iPack, appIcons, allowDirectUrl, allowLocalFiles, useFileProvider, addFilePrefix, getFiles).getFilesString()
            } catch (e: Throwable) {
                DialogRx.handleError(e)
                null
            }
        }

        fun getImages(context: Activity, type: String = FILE_TYPE_IMAGE, multiple: Boolean = true): Single<List<String>> {
            // getInBackground moves the blocking chain off the caller's thread. Here multiple
            // selection, ipack and app icons all default to on.
            return getInBackground { selectFileTypeAndGetFileFromIt(context, type, multiple, true, true).toSingle() }
        }

        /**
         * Only READ_EXTERNAL_STORAGE is checked and requested.
         */
        private fun neededPermissions() = Manifest.permission.READ_EXTERNAL_STORAGE
    }

    /**
     * Set by getFiles each time it requests permission, and finished by
     * onRequestPermissionsResult.
     */
    lateinit var subject: CompletableSubject
    /**
     * Returns false for other request codes so the activity can route the result elsewhere. On
     * grant, the subject completes and getFiles resumes. On denial, a SecurityException propagates
     * through the blocking chain into get().
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        if (requestCode != this.requestCode) return false
        val hasPermissions = Util.onRequestPermissionsResult(
            this.context,
            requestCode,
            this.requestCode,
            permissions,
            grantResults,
            true
        )
        if (hasPermissions)
            subject.onComplete() else subject.onError(SecurityException("File Access is needed."))
        return hasPermissions
    }

    /**
     * When showFunc is set, its Boolean result replaces the default show behaviour.
     */
    override fun show() = showFunc?.invoke() ?: super.show()

    @JvmOverloads
    fun handleBrowseFiles(requestCode: Int, resultCode: Int, data: Intent?, callback: Action<String>? = null) =
        onActivityResult(requestCode, resultCode, data, callback)

    /**
     * Chooses between the multi-image selector and the source chooser, then optionally merges in
     * the existing preference entries.
     */
    override fun get(): Single<List<String>> = getResultInBackground {
            val filesToReturn = ArrayList<String>()
            // The image selector starts from the preference's current entries, and only the paths
            // of its result are kept; a null result adds nothing.
            if(allowMultiple && type == FILE_TYPE_IMAGE) {
                ActivitySelectImages.selectImages(filesPref.text.fromCsv())?.let {
                    filesToReturn.addAll(it.map {
                        it.path
                    })
                }
            }
            else {
                // Files are browsed through getFiles, which first asks for storage access.
                getImage(context, type, allowMultiple, iPack, appIcons, allowDirectUrl, allowLocalFiles, useFileProvider, addFilePrefix, ::getFiles)?.let { filesToReturn.add(it) }
                // The add-or-replace question is only asked when the preference already holds text
                // and multiple picks are allowed. For example, if the preference holds x and the
                // new pick is y, choosing add gives [x, y], because old entries are inserted at
                // index 0.
                val filesInPrefShouldBeAddedToSelectedFiles =
                        if(prefHasText() && allowMultiple) DialogRx.twoChoices(context, context.getString(R.string.add_or_replace), "Add file or replace existing files?", context.getString(R.string.add), context.getString(R.string.replace)).invoke() else false
                if(filesInPrefShouldBeAddedToSelectedFiles)
                    filesToReturn.addAll(0, filesPref.text.fromCsv())
            }
            // An empty outcome is reported as a cancel rather than returned as an empty list.
            if (filesToReturn.size == 0)
                throw cancelled()
            return@getResultInBackground filesToReturn.toList()
        }

    private fun prefHasText() = !filesPref?.text.isNullOrEmpty()

    /**
     * Passes ::getFiles to getImage, so the permission check happens only when the user chooses
     * local files.
     */
    private fun getFiles(): Single<List<String>> {
        if (!hasNeededPermisions()) {
            // Ask for storage access and retry once the permission result completes the subject
            Util.requestPermissions(context, requestCode, neededPermissions())
            // After the permission result completes this subject, getFiles runs again on a
            // background thread. If permission is still missing, that call requests it again.
            subject = CompletableSubject.create()
            return subject
                .observeOn(UtilRx.getBackgroundThread())
                .toSingle { getFiles().blockingGet() }
        }
        // Unfixed, as getFromSelectedTypeOfFile fixes the paths.
        return showBrowseFileDialog(requestCode, type, allowMultiple, false)
    }


    /**
     * Turns the chosen list into the CSV text stored in the preference.
     */
    override fun getFromObject(files: List<String>) = files.getFilesString()
    override fun getQuestionText(): String? = "Need help selecting a file?"


    override fun getQuestionTitle(): String? = "Find files"

}
