package wix.com.mediamanager.upload.models

import android.net.Uri
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.androidnetworking.interfaces.UploadProgressListener
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArraySet
import wix.com.mediamanager.commons.WixGsonParser
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.core.config.AppConfigProvider
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.network.WixMediaRequestsManager
import wix.com.mediamanager.usecase.media.MediaUseCase.SendUploadSuccessToBi
import wix.com.mediamanager.usecase.media.MediaUseCase.UploadStateForError
import wix.com.mediamanager.wixmedia.models.remotefile.RemoteMediaFile

/**
 * The upload of one MediaThumbedItem, and the listener of its network request. It starts in the
 * state the item holds; every state change is written to the item's uploadState (what the
 * database stores and the uploads list reads) and then passed to the observers.
 */
class WixMediaUploadTask(
    val mediaThumbedItem: MediaThumbedItem,
    appConfigProvider: AppConfigProvider,
    private val uploadStateForError: UploadStateForError,
    private val sendUploadSuccessToBi: SendUploadSuccessToBi
) : UploadProgressListener, StringRequestListener {

    enum class AclType(val value: String) { PUBLIC("public"), PRIVATE("private") }

    private val uploadStateObservers = CopyOnWriteArraySet<(UploadState) -> Unit>()

    val uploadId: Long get() = mediaThumbedItem.id

    /**
     * The id JS knows the upload by. It stays the same if the upload id changes.
     */
    val externalUploadId: String = mediaThumbedItem.id.toString()
    var nameSpace: String? = null
    var siteless = false
    var acl = AclType.PUBLIC

    /**
     * Only tasks kept on disk are stored in the database, to be restored after a restart.
     */
    var persistInDisk = true
        private set
    var lastProgress = 0
        private set
    var uploadingState: UploadState = UploadState.fromUID(mediaThumbedItem.uploadState, uploadId) ?: UploadState.None(uploadId)
        private set(value) {
            field = value
            mediaThumbedItem.uploadState = value.statusUID
            uploadStateObservers.forEach { it(value) }
        }

    val uploadUrl: String? get() = mediaThumbedItem.uploadUrl
    val uploadToken: String? get() = mediaThumbedItem.uploadToken
    val fileName: String get() = mediaThumbedItem.displayFilename()
    val mediaType: String get() = MediaOptions.RemoteMediaTypes.fromMediaThumb(mediaThumbedItem)

    /**
     * The folder the file goes to when the item names none.
     */
    val parentFileId: String = WixMediaRequestsManager.ROOT_FOLDER_ID

    fun registerUploadStateObserver(observer: (UploadState) -> Unit) {
        uploadStateObservers.add(observer)
    }

    fun unregisterUploadStateObserver(observer: (UploadState) -> Unit) {
        uploadStateObservers.remove(observer)
    }

    fun changeUploadId(newUploadId: Long) {
        mediaThumbedItem.id = newUploadId
    }

    fun uploading(isUploading: Boolean) {
        mediaThumbedItem.isUploading = isUploading
        if (isUploading) {
            mediaThumbedItem.isPending = false
            lastProgress = 0
            uploadingState = UploadState.Uploading(uploadId, 0)
        }
    }

    fun pending(isPending: Boolean = true) {
        mediaThumbedItem.isPending = isPending
        if (isPending) {
            mediaThumbedItem.isUploading = false
            uploadingState = UploadState.Pending(uploadId)
        }
    }

    fun removed() {
        uploadingState = UploadState.Removed(uploadId)
    }

    fun cancelled() {
        uploadingState = UploadState.Canceled(uploadId)
    }

    /**
     * Drops the observers, so nothing more is reported.
     */
    fun release() {
        uploadStateObservers.clear()
    }

    fun isSecureMedia() = acl == AclType.PRIVATE

    /**
     * Copies made for the upload (resized images in the Wix temp folder) go once it is done.
     */
    fun shouldDeleteAfterUpload() = mediaThumbedItem.isInWixTempDir()

    fun hasCompressedVideoForUploading() = mediaThumbedItem.compressedVideoFile != null

    fun toMap(): MutableMap<String, Any> = mediaThumbedItem.toMap().apply { put("uploadId", externalUploadId) }

    /**
     * The item now shows, and uploads, the edited image.
     */
    fun updateMediaThumb(uri: Uri, width: Int, height: Int) {
        mediaThumbedItem.editedUri = uri.toString()
        mediaThumbedItem.width = width
        mediaThumbedItem.height = height
    }

    /**
     * Counts only while uploading, so a late report can't undo a finished or cancelled upload.
     */
    override fun onProgress(bytesUploaded: Long, totalBytes: Long) {
        if (uploadingState !is UploadState.Uploading || totalBytes <= 0) return
        lastProgress = (bytesUploaded * 100 / totalBytes).toInt()
        mediaThumbedItem.uploadProgress = lastProgress
        uploadingState = UploadState.Uploading(uploadId, lastProgress)
    }

    override fun onResponse(response: String) {
        mediaThumbedItem.endUploadTime = System.currentTimeMillis()
        val remoteFile = try {
            parseRemoteFile(response)
        } catch (e: Exception) {
            return onError(ANError(e))
        }
        lastProgress = 100
        uploadingState = UploadState.Completed(uploadId, remoteFile)
        sendUploadSuccessToBi.execute(this)
    }

    override fun onError(anError: ANError) {
        mediaThumbedItem.endUploadTime = System.currentTimeMillis()
        uploadingState = uploadStateForError.execute(uploadId, anError)
    }

    /**
     * A siteless upload answers a SitelessUploadResponse; a site upload answers the stored file,
     * alone or as the first of a list.
     */
    private fun parseRemoteFile(response: String): RemoteMediaFile {
        val json = JsonParser.parseString(response)
        if (siteless) {
            val file = WixGsonParser.gson.fromJson(json, SitelessUploadResponse::class.java).payload.first()
            return RemoteMediaFile.createFrom(file, mediaThumbedItem.width, mediaThumbedItem.height)
        }
        return WixGsonParser.gson.fromJson(if (json.isJsonArray) json.asJsonArray[0] else json, RemoteMediaFile::class.java)
    }

    companion object {
        /**
         * A task queued for JS to start later. JS keeps that queue, so the task is not stored on
         * disk.
         */
        fun createQueuedTask(
            mediaThumbedItem: MediaThumbedItem,
            appConfigProvider: AppConfigProvider,
            uploadStateForError: UploadStateForError,
            sendUploadSuccessToBi: SendUploadSuccessToBi
        ) = WixMediaUploadTask(mediaThumbedItem, appConfigProvider, uploadStateForError, sendUploadSuccessToBi)
            .apply { persistInDisk = false }
    }
}
