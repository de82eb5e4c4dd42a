/*
 * Exposes ReactUploadItemView to JavaScript as the native view UploadItemView. Each view takes the
 * module's dominant color, or the one in MediaOptions.DEFAULT_OPTIONS when no media manager module
 * is reachable from the context. When JavaScript sets the uploadId prop, setUploadId finds the
 * matching queued upload in the shared uploader and binds its thumbnail. It also wires the view's
 * retry and cancel actions back to that uploader and registers the view as an observer of the
 * task.
 */
package wix.com.mediamanager.react_module.viewmanagers

import com.bumptech.glide.Glide
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.extensions.rnMediaManagerModule
import wix.com.mediamanager.commons.extensions.wixMediaUploader
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.commons.runOnUiThread
import wix.com.mediamanager.upload.ReactUploadItemView
import wix.com.mediamanager.upload.models.WixMediaUploadTask

class ReactUploadItemVM(private val reactContext: ReactApplicationContext) :
        SimpleViewManager<ReactUploadItemView>() {
    init {
        log("init ReactUploadItemVM ", tag = "ReactUploadItemVM")
    }

    companion object {
        const val NAME = "UploadItemView"
        const val PROP_UPLOAD_ID = "uploadId"
    }

    override fun createViewInstance(reactContext: ThemedReactContext
    ): ReactUploadItemView =
            createReactUploadItemView(
                    reactContext,
                    reactContext.rnMediaManagerModule?.mediaOptions ?: MediaOptions.DEFAULT_OPTIONS,
                    reactContext
            )

    /**
     * The same themed context is both the Android context for the view and the source of the
     * module and uploader that the view is given.
     */
    private fun createReactUploadItemView(
            context: ThemedReactContext,
            option: MediaOptions,
            moduleContext: ThemedReactContext
    ): ReactUploadItemView =
            ReactUploadItemView(context,
                    option.dominantColor,
                    moduleContext.rnMediaManagerModule,
                    moduleContext.wixMediaUploader
            )

    /**
     * Retry and cancel go to the uploader with the task's own uploadId, not the prop value used to
     * find the task; a null task is ignored.
     */
    private fun handleRetry(task: WixMediaUploadTask?) {
        task?.apply { reactContext.wixMediaUploader.retryUpload(uploadId) }
    }

    private fun handleCancel(task: WixMediaUploadTask?) {
        task?.apply { reactContext.wixMediaUploader.cancelUpload(uploadId) }
    }

    @ReactProp(name = PROP_UPLOAD_ID)
    fun setUploadId(view: ReactUploadItemView?, uploadId: String?) {
        log("setUploadId on ${view?.id} with uploadId:$uploadId", tag = "setUploadId")
        // Binding runs inside runOnUiThread because it touches the view, and a null view is
        // skipped. When no queued task matches the id, the view is left as it was.
        if (view != null) runOnUiThread {
            val uploader = reactContext.wixMediaUploader
            uploader.getQueuedUploadByExternalId(uploadId ?: "")?.let { queuedUploadTask ->
                setRetryCancelClickListeners(view, queuedUploadTask)
                // Both flags are cleared before bindWithMediaThumb reads the item, and the state
                // observer is registered only after that bind.
                queuedUploadTask.mediaThumbedItem.apply {
                    isUploading = false
                    isHavingUploadError = false
                }
                view.bindWithMediaThumb(
                        mediaThumbedItem = queuedUploadTask.mediaThumbedItem,
                        manager = Glide.with(view)
                )
                view.registerUploadStateObserver(queuedUploadTask)
            }
        }
    }

    private fun setRetryCancelClickListeners(
            view: ReactUploadItemView,
            task: WixMediaUploadTask
    ) {
        view.setUploadClickListeners({ handleRetry(task) }, { handleCancel(task) })
    }

    override fun getName(): String {
        return NAME
    }
}
