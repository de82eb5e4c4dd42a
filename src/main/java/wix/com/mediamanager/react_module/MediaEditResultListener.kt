/*
 * Receives the result of a media edit for one upload task and reports it back to JavaScript
 * through the module and the stored promise.
 */
package wix.com.mediamanager.react_module

import android.net.Uri
import com.facebook.react.bridge.Promise
import wix.com.mediamanager.commons.runOnUiThread
import wix.com.mediamanager.imagedit.WixMediaEditResult
import wix.com.mediamanager.upload.models.WixMediaUploadTask

class MediaEditResultListener internal constructor(
    private val upload: WixMediaUploadTask,
    private val module: RNMediaManagerModule,
    private val promise: Promise
) : WixMediaEditResult {
    override fun onMediaEdited(newUri: Uri, newWidth: Int, newHeight: Int) {
        // The thumbnail and the queued upload are updated before the promise resolves, so the
        // resolved task already carries the new URI and size.
        runOnUiThread {
            upload.updateMediaThumb(newUri, newWidth, newHeight)
            // This step is skipped when the module has no uploader.
            module.wixMediaUploader?.updateQueuedUploadByExtId(upload.externalUploadId, upload)

            module.resolveMediaEditSuccess(promise, upload)
        }
    }

    override fun onMediaEditCanceled() {
        // This runs on whatever thread delivers the cancel, with no switch to the UI thread.
        module.resolveMediaEditCanceled(promise)
    }
}
