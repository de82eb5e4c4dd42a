/*
 * Contract through which the media screens, camera and upload flow report analytics events: each
 * method stands for one event, and its parameters become that event's fields. WixBiManager in this
 * document implements it by forwarding each event to JS.
 */
package wix.com.mediamanager.bi

import wix.com.mediamanager.mediaitem.models.BatchMetaData
import wix.com.mediamanager.mediaitem.models.MediaItemType

/**
 * Analytics events of the media screens and uploads. src names where the user came from, e.g.
 * "device", "camera" or "mediaManager".
 */
interface BiManager {
    /**
     * The properties every event carries, for screens opened by JS.
     */
    fun props(): Map<String, Any>

    fun sendMediaManagerOpen()
    fun sendAddMediaButtonClicked()
    fun sendAddMediaActionCamera()
    fun sendAddMediaActionDevice()
    fun sendDeviceAlbumsScreenOpened()
    fun sendDeviceAlbumClickOpened(albumName: String)
    fun sendAlbumScreenOpened(src: String)
    fun sendAlbumScreenItemClick(src: String, fileType: MediaItemType)
    fun sendAlbumScreenNextClick(src: String, imagesCount: Int, fileType: MediaItemType)
    fun sendSelectedMediaPreviewScreenOpened(src: String)
    fun sendSelectedMediaPreviewUploadClick(src: String, filesCount: Int, fileType: MediaItemType)
    fun sendSelectedMediaPreviewEditClick()
    fun sendSelectVideoQualityClicked()
    fun sendSelectVideoQualityTipClicked()
    fun sendEditClicked()
    fun sendEditPhotoScreenOpened(source: String)
    fun sendEditPhotoScreenFinished(isSaved: Boolean)
    fun sendFileChosen()
    fun sendCameraShootButtonClick(isPhoto: Boolean)
    fun sendCameraFilePreviewScreenOpened()
    fun sendCameraTakenFileChooseClick(isPhoto: Boolean)
    fun sendSaveClicked(fileExtension: String)
    fun sendShareClicked(fileExtension: String)
    fun sendMediaDisplayError(fileType: MediaItemType, url: String, errorType: String, errorReason: String)
    fun sendErrorPageLoaded(errorMessage: String)
    fun sendMigrationStatus(businessId: String, isMigrated: Boolean)
    /**
     * filesSizesKb holds sizes in kilobytes; WixBiManager sends it to JS as an array of doubles,
     * and fileFormats and fileIds as arrays of strings.
     */
    fun sendUploadClicked(businessId: String, filesCount: Int, filesSizesKb: LongArray, fileFormats: List<String>, fileIds: List<String>)
    fun sendMediaUploadStarted()
    fun sendMediaUploadFinished()
    /**
     * videoQuality is nullable; WixBiManager leaves the field out of the event when it is null.
     */
    fun sendUploadingStarted(source: String, fileType: MediaItemType, fileSizeKb: Int, batchMetaData: BatchMetaData, videoQuality: Int?)
    fun sendUploadingFinished(source: String, fileType: MediaItemType, fileSizeKb: Int, batchMetaData: BatchMetaData, videoQuality: Int?)
    /**
     * The success and failure reports take different parameter lists with several adjacent Ints,
     * so calls must follow each order exactly.
     */
    fun sendUploadMediaSuccess(
        businessId: String, fileId: String, processTimeMs: Int, fileSizeKb: Int, fileExtension: String,
        uploadTimeMs: Int, mediaId: String, width: Int, height: Int, isSecure: Boolean
    )
    /**
     * Here height comes before width, the reverse of sendUploadMediaSuccess, and there is no
     * businessId or fileId.
     */
    fun sendUploadMediaFailed(
        errorMessage: String, height: Int, processTimeMs: Int, fileSizeKb: Int, fileExtension: String,
        uploadTimeMs: Int, mediaId: String, width: Int, isSecure: Boolean
    )
}
