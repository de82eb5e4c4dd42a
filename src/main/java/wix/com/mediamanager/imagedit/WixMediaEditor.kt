/*
 * Adapts ImageEditor for media items by acting as its result callback. edit launches it with its
 * own request code and folder and stores the caller's WixMediaEditResult. onActivityResult must be
 * forwarded here. On success, work moves into runOnIOThread: the item's dimensions are read, an
 * ImagePipeline sized from mediaOptions is applied, and the final URI and size go to the stored
 * callback.
 */
package wix.com.mediamanager.imagedit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment

import wix.com.mediamanager.commons.runOnIOThread
import wix.com.mediamanager.commons.extensions.extractDims
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.upload.pipelines.ImagePipeline
import wix.com.mediamanager.upload.pipelines.ImagePipelineConfig

class WixMediaEditor(var mediaOptions: MediaOptions,
                     private val context: Context): ImageEditResult {

    private var imageEditor: ImageEditor
    /**
     * Replaced on each accepted edit call. While it is null, results and aborts are dropped.
     */
    private var wixMediaEditResult: WixMediaEditResult? = null

    /**
     * Built for each result, so the edit is resized to the limit that the options hold then.
     */
    private val imagePipeline: ImagePipeline
        get() {
            // The pipeline's cacheDir is the public DCIM directory.
            val publicExternalFilesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val imagePipelineConfig = ImagePipelineConfig(
                requestedLongEdge = mediaOptions.maxLongEdgeSize,
                cacheDir = publicExternalFilesFolder)
            return ImagePipeline(context, imagePipelineConfig)
        }


    companion object {
        const val REQUEST_CODE = 6161
        /**
         * The leading dot keeps the editor's output in a hidden folder under DCIM.
         */
        const val FOLDER = ".wix_media_editor_files"
    }

    init {
        this.imageEditor = ImageEditor(this@WixMediaEditor)
    }
    
    /**
     * Needs a non-null uri, activity and callback. Otherwise nothing launches and the previous
     * callback stays.
     */
    fun edit(uri: String?, activity: Activity?, wixMediaEditResult: WixMediaEditResult?) {
        uri?.let { imageUri ->
            activity?.let { act ->
                wixMediaEditResult?.let {resultCallback ->
                    imageEditor.edit(imageUri, act, FOLDER, REQUEST_CODE)
                    this@WixMediaEditor.wixMediaEditResult = resultCallback
                }

            }
        }
    }
    
    /**
     * Uses the context passed here, not the field, for the MediaStore lookup.
     */
    fun onActivityResult(receivedRequestCode: Int, resultCode: Int, data: Intent, context: Context){
        imageEditor.onActivityResult(receivedRequestCode, resultCode, data, context)
    }

    override fun onImageEditSuccess(uri: Uri?) {
        uri?.let { fbUri ->
            runOnIOThread {
                // Falls back to the whole string when the URI has no path.
                val editedUri = fbUri.path ?: fbUri.toString()
                // Works on a copy so the fields set below do not change NO_THUMB itself.
                var editedMediaFile = MediaThumbedItem.NO_THUMB.copy()
                editedMediaFile.uri = editedUri

                // Reads the dimensions as a (width, height) pair.
                extractDims(editedUri).also {
                    editedMediaFile.width = it.first
                    editedMediaFile.height = it.second
                }

                // on pipeline failure the unprocessed item is kept
                editedMediaFile = try{
                    imagePipeline.apply(editedMediaFile)
                }catch (ex: Exception) {
                    editedMediaFile
                }
                // The pipeline's resized path (written to uri) wins; without it the URI from the
                // editor is returned.
                val resultUri = if(editedMediaFile.uri != editedUri)
                    Uri.parse(editedMediaFile.uri)
                else fbUri

                // Called from inside the runOnIOThread block.
                wixMediaEditResult?.onMediaEdited(resultUri, editedMediaFile.width , editedMediaFile.height)

            }
        }
    }

    /**
     * Covers cancel, unchanged image and failed path lookup alike.
     */
    override fun onImageEditAbort() {
        wixMediaEditResult?.onMediaEditCanceled()

    }
}
