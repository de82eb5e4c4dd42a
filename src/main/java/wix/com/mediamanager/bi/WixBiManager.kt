/*
 * Implements BiManager by turning each event into one map of the session properties, the event
 * name and its non-null fields, then emitting it through a replaceable MediaManagerEventEmitter.
 * Every public send method funnels into send, which builds that map and picks the channel;
 * send26Src only switches the channel to the business one. Field values are converted on the way
 * so JS receives bridge arrays and plain keys. The emitter is read once per event, at the moment
 * of sending.
 */
package wix.com.mediamanager.bi

import com.facebook.react.bridge.Arguments
import wix.com.mediamanager.mediaitem.models.BatchMetaData
import wix.com.mediamanager.mediaitem.models.MediaItemType
import wix.com.mediamanager.react_module.MediaManagerEventEmitter
import wix.com.mediamanager.react_module.RNMediaManagerModule.JsEvents

/**
 * Sends each event to JS as {eventName, sessionId, ...fields}: upload results, upload clicks and
 * migration status, which concern the business, under EVENT_SEND_BI_26_SRC; all others under
 * EVENT_SEND_BI. Between release and the next setJsEmitter, events are dropped.
 */
class WixBiManager(emitter: MediaManagerEventEmitter, private val sessionIdProvider: SessionIdProvider) : BiManager {

    /**
     * Asked on every event, so a changed session id shows up in the next event without rebuilding
     * the manager.
     */
    interface SessionIdProvider {
        fun provideSessionId(): String
    }

    /**
     * Volatile so that a swap or release made on one thread is seen by events sent from another.
     */
    @Volatile
    private var emitter: MediaManagerEventEmitter? = emitter

    fun setJsEmitter(emitter: MediaManagerEventEmitter) {
        this.emitter = emitter
    }

    fun release() {
        emitter = null
    }

    override fun props(): Map<String, Any> = mapOf("sessionId" to sessionIdProvider.provideSessionId())

    /**
     * In a Map plus the later entries win, so a field named sessionId or eventName would replace
     * the common value.
     */
    private fun send(eventName: String, vararg fields: Pair<String, Any?>, channel: String = JsEvents.EVENT_SEND_BI) {
        val body = props() + ("eventName" to eventName) + fields.mapNotNull { (key, value) ->
            when (value) {
                // Pairs with a null value are dropped, so the key is absent in JS rather than
                // null. MediaItemType is sent as its biKey, a LongArray as a bridge array of
                // doubles (sizes [120, 3400] arrive as [120.0, 3400.0]), any other List through
                // Arguments.fromList, and everything else unchanged.
                null -> null
                is MediaItemType -> key to value.biKey
                is LongArray -> key to Arguments.fromList(value.map { it.toDouble() })
                is List<*> -> key to Arguments.fromList(value)
                else -> key to value
            }
        }
        // sendEvent runs only while an emitter is set; nothing is queued for a later one.
        emitter?.sendEvent(channel, body)
    }

    /**
     * channel must be passed by name because it follows the vararg in send.
     */
    private fun send26Src(eventName: String, vararg fields: Pair<String, Any?>) =
        send(eventName, *fields, channel = JsEvents.EVENT_SEND_BI_26_SRC)

    /**
     * Shared by UploadingStarted and UploadingFinished so that both carry the same batch fields; a
     * null videoQuality is later dropped by send.
     */
    private fun batchFields(source: String, fileType: MediaItemType, fileSizeKb: Int, batch: BatchMetaData, videoQuality: Int?) = arrayOf(
        "source" to source, "fileType" to fileType, "fileSizeKb" to fileSizeKb, "batchUID" to batch.batchUID,
        "batchCount" to batch.batchCount, "batchMediaType" to batch.batchMediaType, "videoQuality" to videoQuality
    )

    /**
     * Each override below maps one BiManager method to an event name equal to the method name
     * without its send prefix, and its parameters mostly to fields of the same name.
     */
    override fun sendMediaManagerOpen() = send("MediaManagerOpen")
    override fun sendAddMediaButtonClicked() = send("AddMediaButtonClicked")
    override fun sendAddMediaActionCamera() = send("AddMediaActionCamera")
    override fun sendAddMediaActionDevice() = send("AddMediaActionDevice")
    override fun sendDeviceAlbumsScreenOpened() = send("DeviceAlbumsScreenOpened")
    override fun sendDeviceAlbumClickOpened(albumName: String) = send("DeviceAlbumClickOpened", "albumName" to albumName)
    override fun sendAlbumScreenOpened(src: String) = send("AlbumScreenOpened", "src" to src)
    override fun sendAlbumScreenItemClick(src: String, fileType: MediaItemType) =
        send("AlbumScreenItemClick", "src" to src, "fileType" to fileType)
    override fun sendAlbumScreenNextClick(src: String, imagesCount: Int, fileType: MediaItemType) =
        send("AlbumScreenNextClick", "src" to src, "imagesCount" to imagesCount, "fileType" to fileType)
    override fun sendSelectedMediaPreviewScreenOpened(src: String) = send("SelectedMediaPreviewScreenOpened", "src" to src)
    override fun sendSelectedMediaPreviewUploadClick(src: String, filesCount: Int, fileType: MediaItemType) =
        send("SelectedMediaPreviewUploadClick", "src" to src, "filesCount" to filesCount, "fileType" to fileType)
    override fun sendSelectedMediaPreviewEditClick() = send("SelectedMediaPreviewEditClick")
    override fun sendSelectVideoQualityClicked() = send("SelectVideoQualityClicked")
    override fun sendSelectVideoQualityTipClicked() = send("SelectVideoQualityTipClicked")
    override fun sendEditClicked() = send("EditClicked")
    override fun sendEditPhotoScreenOpened(source: String) = send("EditPhotoScreenOpened", "source" to source)
    override fun sendEditPhotoScreenFinished(isSaved: Boolean) = send("EditPhotoScreenFinished", "isSaved" to isSaved)
    override fun sendFileChosen() = send("FileChosen")
    override fun sendCameraShootButtonClick(isPhoto: Boolean) = send("CameraShootButtonClick", "isPhoto" to isPhoto)
    override fun sendCameraFilePreviewScreenOpened() = send("CameraFilePreviewScreenOpened")
    override fun sendCameraTakenFileChooseClick(isPhoto: Boolean) = send("CameraTakenFileChooseClick", "isPhoto" to isPhoto)
    override fun sendSaveClicked(fileExtension: String) = send("SaveClicked", "fileExtension" to fileExtension)
    override fun sendShareClicked(fileExtension: String) = send("ShareClicked", "fileExtension" to fileExtension)
    override fun sendMediaDisplayError(fileType: MediaItemType, url: String, errorType: String, errorReason: String) =
        send("MediaDisplayError", "fileType" to fileType, "url" to url, "errorType" to errorType, "errorReason" to errorReason)
    override fun sendErrorPageLoaded(errorMessage: String) = send("ErrorPageLoaded", "errorMessage" to errorMessage)
    override fun sendMigrationStatus(businessId: String, isMigrated: Boolean) =
        send26Src("MigrationStatus", "businessId" to businessId, "isMigrated" to isMigrated)
    /**
     * The three collections arrive as JS arrays; filesSizesKb is a LongArray and so is sent as
     * doubles.
     */
    override fun sendUploadClicked(businessId: String, filesCount: Int, filesSizesKb: LongArray, fileFormats: List<String>, fileIds: List<String>) =
        send26Src("UploadClicked", "businessId" to businessId, "filesCount" to filesCount, "filesSizesKb" to filesSizesKb,
            "fileFormats" to fileFormats, "fileIds" to fileIds)
    override fun sendMediaUploadStarted() = send("MediaUploadStarted")
    override fun sendMediaUploadFinished() = send("MediaUploadFinished")
    /**
     * The array from batchFields is spread into send's varargs.
     */
    override fun sendUploadingStarted(source: String, fileType: MediaItemType, fileSizeKb: Int, batchMetaData: BatchMetaData, videoQuality: Int?) =
        send("UploadingStarted", *batchFields(source, fileType, fileSizeKb, batchMetaData, videoQuality))
    override fun sendUploadingFinished(source: String, fileType: MediaItemType, fileSizeKb: Int, batchMetaData: BatchMetaData, videoQuality: Int?) =
        send("UploadingFinished", *batchFields(source, fileType, fileSizeKb, batchMetaData, videoQuality))
    /**
     * Every parameter becomes a field of the same name, and none is nullable, so all ten always
     * appear in the event.
     */
    override fun sendUploadMediaSuccess(
        businessId: String, fileId: String, processTimeMs: Int, fileSizeKb: Int, fileExtension: String,
        uploadTimeMs: Int, mediaId: String, width: Int, height: Int, isSecure: Boolean
    ) = send26Src(
        "UploadMediaSuccess", "businessId" to businessId, "fileId" to fileId, "processTimeMs" to processTimeMs,
        "fileSizeKb" to fileSizeKb, "fileExtension" to fileExtension, "uploadTimeMs" to uploadTimeMs, "mediaId" to mediaId,
        "width" to width, "height" to height, "isSecure" to isSecure
    )
    /**
     * Carries errorMessage instead of businessId and fileId; the other field names match the
     * success report.
     */
    override fun sendUploadMediaFailed(
        errorMessage: String, height: Int, processTimeMs: Int, fileSizeKb: Int, fileExtension: String,
        uploadTimeMs: Int, mediaId: String, width: Int, isSecure: Boolean
    ) = send26Src(
        "UploadMediaFailed", "errorMessage" to errorMessage, "height" to height, "processTimeMs" to processTimeMs,
        "fileSizeKb" to fileSizeKb, "fileExtension" to fileExtension, "uploadTimeMs" to uploadTimeMs, "mediaId" to mediaId,
        "width" to width, "isSecure" to isSecure
    )
}
