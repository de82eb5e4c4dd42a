/*
 * Drives a screen that previews the media picked from an album and then prepares and uploads it. A
 * full-screen pager and a bottom thumbnail strip are kept on the same item through the shared
 * snappedItemPos, which also decides which item edits and video-quality changes apply to. A JS
 * "preprocess" event starts the upload path. Images go through the image pipeline and videos may
 * be compressed. The items are then queued or uploaded, capped by the user's video quota when one
 * is loaded. createView must run before anything that uses root, and the JS-event subscription
 * lives only while the view is attached.
 */
package wix.com.mediamanager.selectionpreview.conrollers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.whalemare.sheetmenu.SheetMenu

import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.runOnIOThread
import wix.com.mediamanager.commons.runOnUiThread
import wix.com.mediamanager.commons.extensions.deleteAsync
import wix.com.mediamanager.commons.extensions.wixMediaPlayer
import wix.com.mediamanager.commons.externalcomponent.BaseWixExtComponent
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.core.config.AppConfigProvider
import wix.com.mediamanager.core.resource.StringProvider
import wix.com.mediamanager.imagedit.ImageEditResult
import wix.com.mediamanager.imagedit.ImageEditor
import wix.com.mediamanager.mediaitem.models.BatchMetaData
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.model.QuotaResponse
import wix.com.mediamanager.network.exceptions.MediaQuotaNotCalculatedYetException
import wix.com.mediamanager.react_module.JsEventObserver
import wix.com.mediamanager.react_module.JsEventPublisher
import wix.com.mediamanager.react_module.MediaManagerEventEmitter
import wix.com.mediamanager.react_module.MediaManagerReactEventEmitter
import wix.com.mediamanager.react_module.WixImages
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.react_module.WixTestIds
import wix.com.mediamanager.selectionpreview.adapter.SelectionPreviewHorizontalThumbsAdapter
import wix.com.mediamanager.selectionpreview.adapter.SelectionPreviewPageAdapter
import wix.com.mediamanager.selectionpreview.views.MediaSelectionPreviewView
import wix.com.mediamanager.upload.models.WixMediaUploadTask
import wix.com.mediamanager.upload.pipelines.ImagePipeline
import wix.com.mediamanager.upload.pipelines.ImagePipelineConfig
import wix.com.mediamanager.upload.services.WixMediaUploader
import wix.com.mediamanager.usecase.media.MediaUseCase.LoadUserMediaQuota
import wix.com.mediamanager.util.PhotoEditorLicenseManager
import wix.com.mediamanager.util.getMediaItemType
import wix.com.mediamanager.util.getVideoUri
import wix.com.mediamanager.util.getTotalAvailableVideoDuration
import wix.com.mediamanager.util.getTotalMinutesLimitForMultipleVideos
import wix.com.mediamanager.util.isUnlimited
import wix.com.mediamanager.util.network.isNoInternetConnectionError
import wix.com.mediamanager.util.video.getFullPathFromContentUri
import wix.com.mediamanager.util.video.getVideoOutputFilePath
import wix.com.mediamanager.videocompression.AbsVideoCompressor
import wix.com.mediamanager.videocompression.OriginVideoScale
import wix.com.mediamanager.videocompression.createVideoCompressor
import wix.com.mediamanager.videocompression.VideoScaleFactor
import wix.com.mediamanager.wixmedia.views.WixProgressDialog

/**
 * Listens for activity results from the image editor, receives JS events while attached, and
 * receives the edited image back through ImageEditResult.
 */
class MediaSelectionPreviewController constructor(
    val context: Context,
    private val album: Album,
    private val manager: ReactInstanceManager?,
    val uploader: WixMediaUploader,
    private val jsEventPublisher: JsEventPublisher,
    private val eventEmitter: MediaManagerEventEmitter,
    private val reactEventEmitter: MediaManagerReactEventEmitter,
    val mediaOptions: MediaOptions,
    val biManager: BiManager,
    private val appConfigProvider: AppConfigProvider,
    private val stringProvider: StringProvider,
    private val loadUserMediaQuotaUseCase: LoadUserMediaQuota,
    private val openedFromDeviceAlbum: Boolean,
    private val scaleFactor: VideoScaleFactor?
) : BaseWixExtComponent<MediaSelectionPreviewView>(context),
    ActivityEventListener, JsEventObserver, ImageEditResult {

    /**
     * Set only on the quota path, and cleared when that path fails or succeeds; the quota-limit
     * popup dismisses it.
     */
    internal var progressDialog: WixProgressDialog? = null

    /**
     * The current item index. Both adapters and the edit callbacks read it, so an edit result
     * always lands on whichever item is snapped when it arrives.
     */
    private var snappedItemPos: Int = 0

    /**
     * Every image goes through this pipeline before upload, sized by mediaOptions.maxLongEdgeSize.
     */
    private val imagePipeline: ImagePipeline =
        ImagePipeline(context, ImagePipelineConfig.createConfig(context, mediaOptions.maxLongEdgeSize))

    /**
     * Construction throws a NullPointerException when manager is null, even though other uses of
     * manager are null-safe.
     */
    private val player = manager!!.wixMediaPlayer

    internal val imageEditor = ImageEditor(this)

    /**
     * Starts as true and is replaced by mediaOptions.selectVideoQualityTipShown each time the view
     * attaches.
     */
    private var selectVideoQualityTipShown = true

    /**
     * Created on the first video that actually needs compressing, so image-only batches never
     * build a compressor.
     */
    private val videoCompressor: AbsVideoCompressor by lazy { createVideoCompressor() }

    /**
     * Set when the quality screen is opened and consumed once on the next detach.
     */
    private var openSelectVideoQualityScreen = false

    /**
     * Assigned once and never cleared, so the video-limit popup appears at most once per
     * controller.
     */
    private var videoLimitReachedDialog: AlertDialog? = null

    init {
        // Registered here and again on every attach, and removed on detach.
        manager?.currentReactContext?.addActivityEventListener(this)
    }

    /**
     * The order matters: listeners, then adapters, then the first item's control state, so the
     * controls reflect item 0 before any snap happens.
     */
    override fun createView(context: Context): MediaSelectionPreviewView {
        val thereIsLicenseForCurrentApp = PhotoEditorLicenseManager.thereIsLicenseForCurrentApp(context)
        root = MediaSelectionPreviewView(context, this::itemSnapped, thereIsLicenseForCurrentApp)
        root?.setTag(WixTestIds["UploadPreviewTestId"])
        root?.setDominantColor(mediaOptions.dominantColor)
        // On every re-attach the tip flag and default quality are read again and the controls are
        // refreshed for the current item, not item 0.
        root?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                selectVideoQualityTipShown = mediaOptions.selectVideoQualityTipShown
                root?.setSelectVideoQuality(mediaOptions.defaultVideoQuality)
                updateViewControlsStateForItemPosition(snappedItemPos)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })

        initListeners()
        initAdapters()
        initControlsStateForFirstItem()

        if (openedFromDeviceAlbum) {
            // The count sent to BI adds images and videos, for example 3 images and 2 videos give
            // 5.
            biManager.sendAlbumScreenNextClick(
                src = "device",
                imagesCount = album.getImagesCount() + album.getVideosCount(),
                fileType = album.getMediaThumbsList().getMediaItemType()
            )
            biManager.sendSelectedMediaPreviewScreenOpened("device")
        } else {
            biManager.sendSelectedMediaPreviewScreenOpened("camera")
        }

        return root!!
    }

    private fun initControlsStateForFirstItem() {
        // An empty album has no item 0, so the edit and quality controls keep their default state.
        album[0]?.let {
            root?.updateEditViewState(it.isEditable)
            root?.updateSelectVideoQualityState(canSelectVideoQuality(it), selectVideoQualityTipShown)
        }
    }

    /**
     * True only when the app config enables compression and the item is a video. A video with
     * compression disabled gives false.
     */
    private fun canSelectVideoQuality(item: MediaThumbedItem) =
        appConfigProvider.compressVideo && item.isVideo

    private fun initAdapters() {
        // The two adapters are built from album.getMediaThumbsList() and are then kept in step
        // only through itemSnapped and bottomItemSelected.
        val topSectionPagingAdapter = SelectionPreviewPageAdapter(
            initItems = album.getMediaThumbsList(),
            screenWidth = ScreenWidthProvider(context),
            screenHeight = ScreenHeightProvider(context),
            playerProvider = { player },
            onSingleTapListener = { root?.toggleShowHideBottomSection() },
            dominantColor = mediaOptions.dominantColor,
            biManager = biManager
        )

        val bottomSectionSelectionAdapter = SelectionPreviewHorizontalThumbsAdapter(
            initItems = album.getMediaThumbsList(),
            onBottomItemSelected = this::bottomItemSelected,
            dominantColor = mediaOptions.dominantColor
        )

        root?.setAdapters(topSectionPagingAdapter, bottomSectionSelectionAdapter)
    }

    private fun initListeners() {
        root?.setEditClickListener(this::editImage)
        root?.setVideoQualityTipClickListener(this::selectVideoQualityTipClicked)
        root?.setVideoQualityClickListener(this::selectVideoQualityClicked)
        root?.setOnSelectVideoQualityTipShown {
            reactEventEmitter.sendEvent("SelectVideoQualityTipShown", Arguments.createMap())
        }
    }

    /**
     * Called by the pager when a page settles. It moves the thumbnail strip to match, and the
     * selection callback passed here does nothing.
     */
    fun itemSnapped(snappedItemPos: Int) {
        this.snappedItemPos = snappedItemPos
        root?.scrollBottomRecyclerToPos(snappedItemPos)
        root?.bottomSectionSelectionAdapter?.makeSelectionOnPosition(snappedItemPos) {}
        updateViewControlsStateForItemPosition(snappedItemPos)
    }

    /**
     * The reverse direction: a tap in the strip scrolls the pager, and the strip handles its own
     * selection.
     */
    fun bottomItemSelected(snappedItemPos: Int) {
        this.snappedItemPos = snappedItemPos
        root?.scrollToPosition(snappedItemPos)
        updateViewControlsStateForItemPosition(snappedItemPos)
    }

    fun selectVideoQualityTipClicked() {
        biManager.sendSelectVideoQualityTipClicked()
        openSelectVideoQualityScreen()
    }

    fun selectVideoQualityClicked() {
        biManager.sendSelectVideoQualityClicked()
        openSelectVideoQualityScreen()
    }

    /**
     * Throws if the strip has no selected item.
     */
    private fun openSelectVideoQualityScreen() {
        val item = root?.bottomSectionSelectionAdapter?.getSelectedItem()!!

        val payload = Arguments.createMap().apply {
            putString("screenId", "media.SelectVideoQuality")
            val screenProps = Arguments.createMap().apply {
                putString("businessId", mediaOptions.businessId)
                putMap("bi", Arguments.makeNativeMap(biManager.props()))
                putInt("videoQuality", item.width)
                putInt("defaultVideoQuality", mediaOptions.defaultVideoQuality)
            }

            putMap("screenProps", screenProps)
        }

        // Raised before the event is sent, so that the detach caused by the new screen is
        // recognised in onViewDetachedFromWindow.
        openSelectVideoQualityScreen = true
        reactEventEmitter.sendEvent("OpenScreenEvent", payload)
    }

    /**
     * An item with no edited copy opens the editor straight away. An item that has one first
     * offers "keep editing" or "discard changes".
     */
    fun editImage() {
        biManager.sendEditClicked()
        biManager.sendSelectedMediaPreviewEditClick()
        val item = root?.bottomSectionSelectionAdapter?.getSelectedItem()
        if (item != null) {
            if (item.editedUri == null) {
                openEditor(item)
            } else {
                showOptionsDialogForEditClick(item)
            }
        }
    }

    private fun updateViewControlsStateForItemPosition(pos: Int) {
        val item = root?.topSectionPagingAdapter?.get(pos)
        if (item != null) {
            root?.updateSelectVideoQualityState(canSelectVideoQuality(item), selectVideoQualityTipShown)
            root?.updateEditViewState(item.isEditable)
        }
    }

    private fun showOptionsDialogForEditClick(selectedItem: MediaThumbedItem) {
        // weakContext comes from the base component. If its context is gone, no menu is shown.
        weakContext.get()?.let {
            val sheetMenu = SheetMenu().apply {
                title = WixStrings["EditImageActionMenuStringId"]
                showIcons = true
                // itemId is matched against the hashCode of each title string. Any other id does
                // nothing, and the handler reports the click as handled in every case.
                click = {
                    when (it.itemId) {
                        WixStrings["KeepEditingStringId"].hashCode() -> {
                            openEditor(selectedItem)
                        }

                        WixStrings["DiscardChangesStringId"].hashCode() -> {
                            // Discarding deletes the edited file and then clears the edited uri in
                            // both adapters through updateSelectedImageWith(null).
                            deleteThumbEditedFile(selectedItem)
                            updateSelectedImageWith(null)
                        }
                    }
                    true
                }
            }

            sheetMenu.menuItems = mapOf(
                Pair(WixStrings["KeepEditingStringId"], WixImages["KeepEditingImageId"]),
                Pair(WixStrings["DiscardChangesStringId"], WixImages["DiscardChangedImageId"])
            )
            sheetMenu.show(it)
        }
    }

    /**
     * The edited uri is cleared at once, without waiting for deleteAsync. The media-scanner
     * broadcast runs in its callback for the same path.
     */
    private fun deleteThumbEditedFile(item: MediaThumbedItem) {
        item.editedUri?.let { editedUri ->
            File(editedUri).deleteAsync {
                context.sendBroadcast(
                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(File(editedUri)))
                )
            }
        }
        item.editedUri = null
    }

    private fun openEditor(item: MediaThumbedItem) {
        // The editor is always opened from the UI thread, whichever thread made the request.
        runOnUiThread { openEditorTask(item, this) }
    }

    override fun onImageEditSuccess(uri: Uri?) {
        // A null uri clears the edit in the same way as discarding.
        updateSelectedImageWith(uri)
        biManager.sendEditPhotoScreenFinished(true)
    }

    override fun onImageEditAbort() {
        biManager.sendEditPhotoScreenFinished(false)
    }

    override fun onHandleJsEvent(params: ReadableMap, promise: Promise) {
        // Any other screenId or action is ignored, and its promise is neither resolved nor
        // rejected.
        if (params.getString("screenId") == "MediaManager.SelectionPreview" &&
            params.getString("action") == "preprocess"
        ) {

            biManager.sendFileChosen()
            // Every item is stamped with the session id before any processing, so each later
            // upload carries it.
            album.getMediaThumbsList().forEach { it.sessionId = mediaOptions.sessionId }
            biManager.sendSelectedMediaPreviewUploadClick(
                if (openedFromDeviceAlbum) "device" else "camera",
                album.getMediaThumbsList().size,
                album.getMediaThumbsList().getMediaItemType()
            )

            val withVideoFiles = album.getMediaThumbsList().any { it.isVideo }
            // The quota is fetched only when storage limits are enabled and the batch has at least
            // one video. All other batches skip the network call.
            if (appConfigProvider.userMediaStorageLimits && withVideoFiles) {
                startUploadMediaFiles(params, promise)
            } else {
                prepareAndUploadMediaFiles(params, promise)
            }
        }
    }

    private fun startUploadMediaFiles(params: ReadableMap, promise: Promise) {
        // The dialog is stored in progressDialog so that the quota popup or the final success can
        // dismiss it.
        runOnUiThread {
            progressDialog = WixProgressDialog(context, mediaOptions.dominantColor, mediaOptions.dominantBgColor)
                .show(WixStrings["ProcessingMediaStringId"])
        }

        loadUserMediaQuotaUseCase.execute(mediaOptions.businessId).subscribe({ userQuota ->
            uploadMediaFilesDependOnUserQuota(params, promise, userQuota)
        }, { error ->
            error.printStackTrace()
            // Without a known quota the upload still proceeds unrestricted
            if (error is MediaQuotaNotCalculatedYetException || error.isNoInternetConnectionError()) {
                // A null quota makes queueUploadingItems and startUploadingItems take their
                // unlimited branch.
                uploadMediaFilesDependOnUserQuota(params, promise, null)
            } else {
                // For any other error the promise is rejected and nothing is uploaded.
                progressDialog?.dismiss()
                progressDialog = null
                promise.reject(error)
            }
        })
    }

    private fun uploadMediaFilesDependOnUserQuota(params: ReadableMap, promise: Promise, userQuota: QuotaResponse?) {
        // The upload work is handed off to the IO thread together with the quota, which may be
        // null.
        runOnIOThread { uploadMediaFilesTask(params, this, userQuota, promise) }
    }

    private fun prepareAndUploadMediaFiles(params: ReadableMap, promise: Promise) {
        // Read on the calling thread before the UI hop. The dialog stays local and is passed down
        // instead of being stored in progressDialog.
        val startUpload = params.getBoolean("startUpload")
        runOnUiThread {
            val dialog = WixProgressDialog(context, mediaOptions.dominantColor, mediaOptions.dominantBgColor)
                .show(WixStrings["ProcessingMediaStringId"])

            runOnIOThread { uploadPreparedMediaFiles(this, dialog, startUpload, promise) }
        }
    }

    /**
     * The JS side receives isCanceled as false plus one map per queued task.
     */
    internal fun sendSelectedMediaReadyEvent(selectedMediaFiles: List<WixMediaUploadTask>) {
        eventEmitter.sendEvent(
            "OnSelectedMediaReady",
            mapOf(
                "isCanceled" to false,
                "selectedMedia" to selectedMediaFiles.map { it.toMap() }
            )
        )
    }

    internal fun sendBiEvent(selectedMediaList: List<MediaThumbedItem>) {
        // Sizes are sent in whole kilobytes, truncated: a 1536-byte file gives 1.5 and is sent as
        // 1.
        val imagesSizes = selectedMediaList.map { mediaItem -> (mediaItem.asFile().length().toFloat() / 1024).toLong() }.toLongArray()
        // Extensions are deduplicated, so three jpg files and one png file report two formats.
        val imgFormats = selectedMediaList.map { media -> media.asFile().extension }.toSet().toList()
        val fileIds = selectedMediaList.map { media -> media.id.toString() }
        biManager.sendUploadClicked(mediaOptions.businessId, selectedMediaList.size, imagesSizes, imgFormats, fileIds)
    }

    internal suspend fun processBeforeUpload(dialog: WixProgressDialog): List<MediaThumbedItem> {
        // Every album item is processed first, and batch metadata is attached to the processed
        // list afterwards.
        return processMediaFiles(album.getMediaThumbsList(), dialog).also { setBatchBiDataToUploads(it) }
    }

    private suspend fun processMediaFiles(
        mediaList: List<MediaThumbedItem>,
        dialog: WixProgressDialog
    ): List<MediaThumbedItem> {
        val mediaListCount = mediaList.size
        // Items are processed one after another in album order, and the dialog is updated after
        // each one.
        return mediaList.mapIndexed { index, item ->
            processMediaFile(item, dialog).also {
                val position = index + 1
                // For example, with 3 items, finishing the second gives 2 / 3 × 100 = 66.67,
                // truncated to 66, and the last item always gives 100.
                val processingProgressPercentage = ((position / mediaListCount.toFloat()) * 100).toInt()
                publishProcessingProgressToDialog(dialog, processingProgressPercentage, position, mediaListCount)
            }
        }
    }

    private fun processMediaFile(item: MediaThumbedItem, dialog: WixProgressDialog): MediaThumbedItem {
        // Videos may be compressed, and images always go through the image pipeline.
        return if (item.isVideo) compressVideo(item, dialog) else imagePipeline.apply(item)
    }

    /**
     * An explicitly passed scale factor wins. Otherwise the factor comes from the default video
     * quality.
     */
    private fun compressVideoScaleFactor() =
        scaleFactor ?: VideoScaleFactor.fromQuality(mediaOptions.defaultVideoQuality)

    private fun compressVideo(item: MediaThumbedItem, dialog: WixProgressDialog): MediaThumbedItem {
        // With compression disabled, or when the original scale is chosen, the item is returned
        // untouched and uploads as it is.
        if (!appConfigProvider.compressVideo) return item

        val compressionFactor = compressVideoScaleFactor()

        if (compressionFactor is OriginVideoScale) return item

        // Compressor progress is forwarded to the dialog on the main thread while this item
        // compresses.
        val progressSubscription = videoCompressor.getCompressionProgressObservable().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { percent ->
                dialog.setProgress(percent.toInt())
            }

        // blockingGet holds the calling thread until compression ends, so this must not run on the
        // main thread. The progress subscription above lives only for this call, even one that
        // throws.
        val result = try {
            videoCompressor.compressVideo(
                AbsVideoCompressor.Companion.VideoCompressionRequest(
                    getInputFilePath(item),
                    getVideoOutputFilePath(context, item),
                    compressionFactor,
                    item
                )
            ).blockingGet()
        } finally {
            progressSubscription.dispose()
        }

        // A failed compression still returns the item, with no compressed path set.
        // compressedVideoQuality is the default quality even when an explicit scale factor was
        // used.
        if (result.stateOfCompression == AbsVideoCompressor.Companion.VideoCompressionState.Done) {
            item.compressedVideoPath = result.compressedVideoPath
            item.compressedVideoQuality = mediaOptions.defaultVideoQuality

            log("compression for ${item.obtainFileName(item.uri)} has been DONE!")
        } else {
            result.exception?.printStackTrace()
            log("compression for ${item.obtainFileName(item.uri)} has been FAILED! state=${result.stateOfCompression}")
        }
        return item
    }

    /**
     * A videoUrl containing "Wix Videos" is used directly as the input path. Any other video
     * resolves its content uri to a file path, and this throws if that cannot be resolved.
     */
    private fun getInputFilePath(item: MediaThumbedItem) = if (item.videoUrl?.contains("Wix Videos") == true) {
        item.videoUrl!!
    } else {
        context.getFullPathFromContentUri(item.getVideoUri())!!
    }

    private suspend fun publishProcessingProgressToDialog(dialog: WixProgressDialog, progress: Int, position: Int, count: Int) {
        // The dialog is touched only on Dispatchers.Main. This suspends the processing loop until
        // the update has run.
        withContext(Dispatchers.Main) {
            publishProgressOnMain(dialog, progress, position, count)
        }
    }

    /**
     * A null or unlimited quota queues everything. Otherwise, each video must be shorter than the
     * remaining duration. For example, with 10 remaining and videos of 4 and 7, the first is
     * queued (10 − 4 leaves 6) and the second stops the loop because 7 ≥ 6, so only one task is
     * returned.
     */
    internal fun queueUploadingItems(
        selectedMediaItems: List<MediaThumbedItem>,
        quota: QuotaResponse?
    ): List<WixMediaUploadTask> {
        return if (quota != null && !quota.isUnlimited()) {
            var availableVideoDuration = quota.getTotalAvailableVideoDuration()
            val mediaItems = mutableListOf<WixMediaUploadTask>()
            // Every selected item is given the business and folder ids, including items that end
            // up not queued.
            selectedMediaItems.forEach {
                it.businessId = mediaOptions.businessId
                it.folderId = mediaOptions.folderId
            }

            // Queueing stops at the first video that no longer fits into the remaining quota
            selectedMediaItems.forEach { mediaItem ->
                if (mediaItem.isVideo && mediaItem.videoDuration >= availableVideoDuration) {
                    // Items after the one that does not fit are left out, and a duration exactly
                    // equal to the remaining amount also fails to fit.
                    showVideoLimitIsReachedNotification(selectedMediaItems.size == 1, quota)
                    // This returns from queueUploadingItems itself, not just from the forEach
                    // lambda.
                    return mediaItems
                }

                // Images are never stopped, but their videoDuration is still subtracted.
                availableVideoDuration -= mediaItem.videoDuration
                mediaItems.add(uploader.queueForUpload(mediaItem))
            }

            mediaItems
        } else {
            queueUploadingItems(selectedMediaItems)
        }
    }

    internal fun queueUploadingItems(selectedMediaItems: List<MediaThumbedItem>): List<WixMediaUploadTask> {
        // Used when there is no quota limit: every item is given its ids and queued, in order.
        return selectedMediaItems.map { mediaItem ->
            mediaItem.businessId = mediaOptions.businessId
            mediaItem.folderId = mediaOptions.folderId
            uploader.queueForUpload(mediaItem)
        }
    }

    /**
     * The same duration check as in the quota version of queueUploadingItems, except that each
     * fitting item is uploaded at once instead of queued.
     */
    internal fun startUploadingItems(selectedMediaItems: List<MediaThumbedItem>, quota: QuotaResponse?) {
        if (quota != null && !quota.isUnlimited()) {
            // Sent before any check, so it is reported even when the first video is rejected.
            biManager.sendMediaUploadStarted()
            var availableVideoDuration = quota.getTotalAvailableVideoDuration()
            selectedMediaItems.forEach {
                it.businessId = mediaOptions.businessId
                it.folderId = mediaOptions.folderId
            }

            selectedMediaItems.forEach { mediaItem ->
                if (mediaItem.isVideo && mediaItem.videoDuration >= availableVideoDuration) {
                    showVideoLimitIsReachedNotification(selectedMediaItems.size == 1, quota)
                    // A non-local return: the remaining items are neither uploaded nor counted.
                    return
                }

                availableVideoDuration -= mediaItem.videoDuration
                uploader.upload(mediaItem)
            }
        } else {
            startUploadingItems(selectedMediaItems)
        }
    }

    /**
     * Every item gets the same BatchMetaData instance, whose id is the current time in
     * milliseconds.
     */
    private fun setBatchBiDataToUploads(selectedMediaItems: List<MediaThumbedItem>) {
        val type = selectedMediaItems.getMediaItemType()
        val totalSize = selectedMediaItems.sumOf { it.asFile().length() / 1024 }
        val batchMetaData = BatchMetaData(
            batchUID = System.currentTimeMillis().toString(),
            batchCount = selectedMediaItems.size,
            batchMediaType = type
        )

        selectedMediaItems.forEach { it.batchMetaData = batchMetaData }
    }

    internal fun startUploadingItems(selectedMediaItems: List<MediaThumbedItem>) {
        // The unlimited path: every item is given its ids and uploaded, with no duration check.
        biManager.sendMediaUploadStarted()
        selectedMediaItems.forEach {
            it.businessId = mediaOptions.businessId
            it.folderId = mediaOptions.folderId
            uploader.upload(it)
        }
    }

    private fun showVideoLimitIsReachedNotification(isSingleVideo: Boolean, userQuota: QuotaResponse) {
        // Nothing is shown once the view is gone or after the popup has already been shown.
        if (root != null && videoLimitReachedDialog == null) {
            progressDialog?.dismiss()
            val videoTotalMinutesLimit = userQuota.getTotalMinutesLimitForMultipleVideos()
            // The single-video wording is used only when the whole selection was one item. Both
            // wordings receive the minutes limit taken from the quota.
            val description = if (isSingleVideo) {
                stringProvider.getUserLimitReachedSingleVideoDescriptionPopup(videoTotalMinutesLimit)
            } else {
                stringProvider.getUserLimitReachedMultiVideoDescriptionPopup(videoTotalMinutesLimit)
            }

            videoLimitReachedDialog = AlertDialog.Builder(root!!.context)
                .setTitle(stringProvider.getUserLimitReachedTitlePopup())
                .setMessage(description)
                .setPositiveButton(stringProvider.getUpgrade()) { dialog, _ ->
                    upgradeUserSitePlan()
                    dialog.dismiss()
                }
                .setNegativeButton(stringProvider.getNotNow()) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    /**
     * Asks the JS side to open its premium screen for the current business.
     */
    private fun upgradeUserSitePlan() {
        val payload = Arguments.createMap().apply {
            putString("screenId", "MediaManager.Premium")
            putMap("screenProps", Arguments.createMap().apply {
                putString("businessId", mediaOptions.businessId)
            })
        }

        reactEventEmitter.sendEvent("OpenScreenEvent", payload)
    }

    /**
     * Resolves the preprocess promise with success set to true and clears the stored dialog
     * reference.
     */
    internal fun dismissProgressAndSendSuccess(dialog: WixProgressDialog, promise: Promise) {
        dialog.dismiss()
        progressDialog = null
        val payload = Arguments.createMap().apply { putBoolean("success", true) }
        promise.resolve(payload)
    }

    private fun updateSelectedImageWith(uri: Uri?) {
        // Both adapters are updated at the snapped position, and then the controls are refreshed,
        // since editability may depend on the edited uri.
        root?.bottomSectionSelectionAdapter?.setEditedUriForItemInPos(snappedItemPos, uri)
        root?.topSectionPagingAdapter?.setEditedUriForItemInPos(snappedItemPos, uri)
        updateViewControlsStateForItemPosition(snappedItemPos)
    }

    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        // JS events such as preprocess arrive only while the view is attached.
        jsEventPublisher.subscribeJsEventsObserver(this)
        manager?.currentReactContext?.addActivityEventListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) {
        super.onViewDetachedFromWindow(v)
        jsEventPublisher.unsubscribeJsEventsObserver(this)
        // A closed screen no longer hears of activity results; a return attaches it again.
        manager?.currentReactContext?.removeActivityEventListener(this)

        // When the detach was caused by opening the quality screen, addOnAttachStateChangeListener
        // is called once, and the flag is cleared so that later detaches skip it.
        if (openSelectVideoQualityScreen) {
            openSelectVideoQualityScreen = false
            addOnAttachStateChangeListener()
        }
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Results without data are dropped. Everything else goes to the image editor, which
        // reports back through onImageEditSuccess or onImageEditAbort.
        if (data != null) imageEditor.onActivityResult(requestCode, resultCode, data, context)
    }

    /**
     * ActivityEventListener requires this method; new intents have no effect here.
     */
    override fun onNewIntent(intent: Intent?) {}
}
