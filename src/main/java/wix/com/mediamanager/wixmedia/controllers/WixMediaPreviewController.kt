/*
 * Drives a full-screen preview of media items in a paging adapter, listing the selection album in
 * selection mode and otherwise the first album. createView wires the overlay's back, next, share
 * and download actions, and the view reports each page snap through itemSnapped, which keeps
 * snappedItemPosition current. Next emits the selected media to JS and clears the selection, and
 * back emits a dismiss event. Share and download first check storage permission, then read the
 * snapped remote item's url and extension, reveal a progress view, and start a download whose
 * finish callback can share the local file.
 */
package wix.com.mediamanager.wixmedia.controllers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.facebook.react.bridge.Arguments
import java.io.File
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.extensions.getMimeType
import wix.com.mediamanager.commons.extensions.grantPermissions
import wix.com.mediamanager.commons.extensions.openWixOneAppSettingsActivity
import wix.com.mediamanager.commons.extensions.setSafeClickListener
import wix.com.mediamanager.commons.extensions.showAlertDialog
import wix.com.mediamanager.commons.extensions.toWritableMap
import wix.com.mediamanager.commons.externalcomponent.BaseWixExtComponent
import wix.com.mediamanager.commons.models.MediaManager
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.commons.permissions.RNPermissionsModule
import wix.com.mediamanager.downloader.models.WixDownloadManager
import wix.com.mediamanager.downloader.views.WixDownloadProgressView
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.react_module.MediaManagerReactEventEmitter
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.selectionpreview.adapter.SelectionPreviewPageAdapter
import wix.com.mediamanager.util.getMediaItemType
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem
import wix.com.mediamanager.wixmedia.player.WixMediaPlayer
import wix.com.mediamanager.wixmedia.views.WixMediaPreviewView

/**
 * snappedItemPosition starts at the opening page and is then overwritten on every snap; share,
 * download and action visibility all read it.
 */
class WixMediaPreviewController(
    context: Context,
    private val mediaOptions: MediaOptions,
    internal val wixDownloadManager: WixDownloadManager,
    private val mediaManager: MediaManager,
    private var snappedItemPosition: Int,
    private val player: WixMediaPlayer,
    private val eventEmitter: MediaManagerReactEventEmitter,
    private var biManager: BiManager
) : BaseWixExtComponent<WixMediaPreviewView>(context) {

    /**
     * root is assigned before the init helpers run because each reads root through safe calls and
     * would silently do nothing on null; the scroll comes after the adapter is set so it has pages
     * to target.
     */
    override fun createView(context: Context): WixMediaPreviewView {
        root = WixMediaPreviewView(context, ::itemSnapped)
        initActionsForMediaOptions()
        initActionsListeners()
        initSelectionPreviewAdapter(context)
        root?.scrollTPosition(snappedItemPosition)
        // Counts and types come from the selection album even when selection mode is off.
        biManager.sendAlbumScreenNextClick("mediaManager", mediaManager.run { selectionAlbum.getMediaThumbsList().size }, mediaManager.selectionAlbum.getMediaThumbsList().getMediaItemType())
        biManager.sendSelectedMediaPreviewScreenOpened("mediaManager")
        return root!!
    }

    private fun initActionsForMediaOptions() {
        // In selection mode the overlay switches to its selection layout and the next button
        // triggers nextPressed.
        root?.actionsOverlayView?.apply {
            setSelectionMode(mediaOptions.selectionModeEnabled)
            setNextClickListener {
                nextPressed()
            }
        }
    }

    private fun initActionsListeners() {
        root?.actionsOverlayView?.apply {
            backView.setSafeClickListener { backPressed() }
            shareView.setSafeClickListener { shareSnappedItem() }
            downloadView.setSafeClickListener { downloadSnappedItem() }
        }
    }

    private fun initSelectionPreviewAdapter(context: Context) {
        // With selection mode on, the selection album's thumbs are shown; otherwise album 0, or an
        // empty list when get(0) returns null.
        val mediaThumbsList = mediaManager.run {
            if (mediaOptions.selectionModeEnabled) selectionAlbum.getMediaThumbsList()
            else get(0)?.getMediaThumbsList() ?: listOf()
        }
        val adapter = SelectionPreviewPageAdapter(mediaThumbsList,
                screenWidth = InitSelectionPreviewAdapterWidth(context),
                screenHeight = InitSelectionPreviewAdapterHeight(context),
                playerProvider = { player },
                onSingleTapListener = {
                    root?.actionsOverlayView?.triggerOverlay()
                },
                dominantColor = mediaOptions.dominantColor,
                biManager = biManager)
        root?.setMediaThumbsAdapter(adapter)
    }

    // Returns (ext, remote url) of the snapped item; both empty unless it is a remote item
    private fun extractUrlAndExtForDownload(): Pair<String, String> {
        // With no adapter yet the empty pair is returned, which both callers treat as nothing to
        // fetch.
        val adapter = root?.mediaThumbsAdapter ?: return Pair("", "")
        // Local items fall to the else branch, so only RemoteMediaThumbedItem can be shared or
        // downloaded.
        return when (val mediaItem = adapter.get(snappedItemPosition) as MediaThumbedItem) {
            is RemoteMediaThumbedItem -> {
                val ext = mediaItem.getExt()
                // Videos download from their remote video uri; images use the full thumb requested
                // with "fit".
                val remoteResourceUrl = if (mediaItem.isVideo) mediaItem.getRemoteVideoUri() else mediaItem.getFullThumb("fit")
                Pair(ext, remoteResourceUrl)
            }
            else -> Pair("", "")
        }
    }

    /**
     * Passed to the view as its snap callback, so the stored position follows the visible page.
     */
    fun itemSnapped(snappedItemPosition: Int) {
        this.snappedItemPosition = snappedItemPosition
        changeActionVisibility(snappedItemPosition)
    }

    private fun changeActionVisibility(position: Int) {
        // Only outside selection mode: share and download are hidden when the view, adapter or
        // item is missing, or while the item is still uploading, and shown otherwise.
        if (!mediaOptions.selectionModeEnabled) {
            val adapter = root?.mediaThumbsAdapter
            val item = adapter?.get(position)
            val visibility = if (root == null || adapter == null || item == null || (item.isUploading)) View.GONE else View.VISIBLE
            root?.apply {
                actionsOverlayView.downloadView.visibility = visibility
                actionsOverlayView.shareView.visibility = visibility
            }
        }
    }

    fun nextPressed() {
        // The BI event is sent before the selection is emitted and cleared, so it still sees the
        // full count.
        biManager.sendSelectedMediaPreviewUploadClick("mediaManager", mediaManager.run { selectionAlbum.getMediaThumbsList().size }, mediaManager.selectionAlbum.getMediaThumbsList().getMediaItemType())
        sendSelectedMediaToJs()
    }

    private fun sendSelectedMediaToJs() {
        eventEmitter.sendEvent("OnWixMediaSelected", Arguments.createMap().apply {
            putArray("selectedMedia", Arguments.createArray().apply {
                mediaManager.selectionAlbum.mediaToArrayOfMaps().forEach {
                    pushMap(it.toWritableMap())
                }
            })
        })
        // Cleared only after the array has been built from the album; reversing the order would
        // emit an empty list.
        mediaManager.selectionAlbum.clearAllThumbs()
    }

    fun backPressed() {
        eventEmitter.sendEvent("DismissWixPreviewModal", Arguments.createMap())
    }

    private fun checkRequestStoragePermissionOrShowPermissionsDialog(context: Context?, onAccept: () -> Unit) {
        // A null context skips everything, including onAccept; a granted permission runs onAccept
        // at once, otherwise the permission is requested and a denial leads to the settings
        // dialog.
        context?.let { c ->
            val storagePermission = RNPermissionsModule.PermissionKeys.storagePermission
            if (RNPermissionsModule.isPermissionsGranted(storagePermission, c))
                onAccept()
            else
                c.grantPermissions(storagePermission, {
                    onAccept()
                },
                        {
                            showOpenSettingsForPermissionDialog()
                        })
        }
    }

    private fun showOpenSettingsForPermissionDialog() {
        // Only the positive button opens the app settings screen; both buttons dismiss the dialog,
        // and nothing shows if the weak context has been cleared.
        weakContext.get()?.showAlertDialog(
                title = WixStrings["ShareDownloadPermissionDialogTitleAndroidStringId"],
                msg = WixStrings["ShareDownloadPermissionDialogMsgAndroidStringId"],
                positiveBtnTitle = WixStrings["OpenSettingsButtonStringId"],
                negativeBtnTitle = WixStrings["CancelStringId"],
                dominantColor = mediaOptions.dominantColor,
                onAction = { di, _ ->
                    weakContext.get()?.openWixOneAppSettingsActivity()
                    di.dismiss()
                },
                onCancel = { di, _ -> di.dismiss() })
    }

    fun downloadSnappedItem() {
        // Download has no follow-up action, so its finish callback is empty.
        checkRequestStoragePermissionOrShowPermissionsDialog(weakContext.get()) {
            val (ext, url) = extractUrlAndExtForDownload()
            if (ext.isNotEmpty() && url.isNotEmpty()) {
                biManager.sendSaveClicked(ext)
                showDownloadDialogAndStartDownload(url, ext) { }
            }
        }
    }

    fun shareSnappedItem() {
        checkRequestStoragePermissionOrShowPermissionsDialog(weakContext.get()) {
            val (ext, url) = extractUrlAndExtForDownload()
            if (ext.isNotEmpty() && url.isNotEmpty()) {
                biManager.sendShareClicked(ext)
                // A url that was already downloaded is shared straight from its local path without
                // a new download.
                val existingFilePath = wixDownloadManager.getDownloadLocalPathByUrl(url)
                if (existingFilePath == null)
                    // After a fresh download, the local path is looked up by download id; a null
                    // path means nothing is shared.
                    showDownloadDialogAndStartDownload(url, ext) { downloadId ->
                        wixDownloadManager.getDownloadLocalPathById(downloadId)?.let { shareMedia(it) }
                    }
                else
                    shareMedia(existingFilePath)
            }
        }
    }

    internal fun onCurrentDownloadCanceled(downloadId: Long) {
        // The progress view is found by its fixed id, so cancel only acts while one is attached;
        // it unreveals with zero delay and an empty callback.
        val parentView = root
        val progressView = root?.findViewById<WixDownloadProgressView>(PROGRESS_DIALOG_ID)
        if (parentView != null && progressView != null) {
            wixDownloadManager.cancelDownloadById(downloadId)
            unrevealProgressView(parentView, progressView, { }, downloadId, 0)
        }
    }

    internal fun shareMedia(filePath: String) {
        (weakContext.get() as? Activity)?.let { activity ->
            val file = File(filePath)
            val packageName = weakContext.get()?.applicationContext?.packageName
            // The authority is the app's package name plus ".provider", so a FileProvider with
            // that authority must be declared for this call to succeed.
            val uri = FileProvider.getUriForFile(activity, "$packageName.provider", file)

            val shareIntent = ShareCompat.IntentBuilder.from(activity)
                    .setType(file.getMimeType())
                    .setStream(uri)
                    .intent.apply {
                        // Lets the receiving app read the content uri for the shared file.
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    }
            // The share is started only when some activity can handle the intent, so having no
            // share target is a silent no-op.
            if (shareIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(shareIntent)
            }
        }
    }

    private fun showDownloadDialogAndStartDownload(url: String, ext: String, afterDownloadFinishedCallback: (downloadId: Long) -> Unit) {
        // root!! throws if this runs before createView has built the view.
        root!!.apply {
            val downloadProgressView = WixDownloadProgressView(context, mediaOptions.dominantColor) { downloadId ->
                onCurrentDownloadCanceled(downloadId)
            }
            downloadProgressView.setTitle(WixStrings["DownloadingMediaTitleStringId"])
            downloadProgressView.id = PROGRESS_DIALOG_ID
            addView(downloadProgressView)
            val parent = this
            // Kept invisible until the circular reveal shows it; postOnAnimation defers the reveal
            // to the next frame after addView.
            downloadProgressView.visibility = View.INVISIBLE
            postOnAnimation {
                parent.animateCircularReveal(false, downloadProgressView, 750) {
                    // The download starts only after the 750 ms reveal finishes.
                    startDownloading(parent, downloadProgressView, url, ext, afterDownloadFinishedCallback)
                }
            }
        }
    }

    /**
     * The default 1500 ms delay leaves the finished progress visible briefly; the callback runs
     * only after the view is removed, with the given download id.
     */
    internal fun unrevealProgressView(parent: WixMediaPreviewView, progressView: WixDownloadProgressView, afterDownloadFinishedCallback: (downloadId: Long) -> Unit, downloadId: Long, startDelay: Long = 1500) {
        parent.animateCircularUnReveal(false, progressView, 750, startDelay) {
            parent.removeView(progressView)
            afterDownloadFinishedCallback(downloadId)
        }
    }

    internal fun startDownloading(parent: WixMediaPreviewView, downloadProgressView: WixDownloadProgressView, url: String, ext: String, afterDownloadFinishedCallback: (downloadId: Long) -> Unit) {
        // Progress updates go straight to the progress view; completion is handled by
        // StartDownloadingProgressCallback, which is given this controller, the parent view and
        // the finish callback.
        val downloadId = wixDownloadManager.download(url, ext, { progress ->
            downloadProgressView.setProgress(progress)
        }, StartDownloadingProgressCallback(downloadProgressView, this, parent, afterDownloadFinishedCallback))
        // Storing the id on the view lets its cancel handler pass the id back to
        // onCurrentDownloadCanceled.
        downloadProgressView.setDownloadId(downloadId)
    }

    companion object {
        private const val TAG = "WixMediaPreviewController"
        /**
         * Fixed view id used to find the progress view on cancel; findViewById returns the first
         * view with this id.
         */
        private const val PROGRESS_DIALOG_ID = 103
    }
}
