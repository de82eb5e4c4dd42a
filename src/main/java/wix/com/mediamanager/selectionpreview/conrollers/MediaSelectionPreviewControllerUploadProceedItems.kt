/*
 * Picks between starting the prepared items now and queueing them. With startUpload true it sends
 * the BI event and starts uploading with the quota response. Otherwise it queues them and
 * announces the resulting thumbs.
 */
package wix.com.mediamanager.selectionpreview.conrollers

import wix.com.mediamanager.commons.log
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.model.QuotaResponse

internal fun uploadProceedItems(startUpload: Boolean, controller: MediaSelectionPreviewController, proceedItems: List<MediaThumbedItem>, quotaRes: QuotaResponse?) {
    if (startUpload) {
        controller.sendBiEvent(proceedItems)
        controller.startUploadingItems(proceedItems, quotaRes)
        log("items started upload instantly", tag = "UploadQueue")
    } else {
        // Only the queued branch emits the ready event, built from the thumbs that queueing
        // returns.
        val thumbs = controller.queueUploadingItems(proceedItems, quotaRes)
        controller.sendSelectedMediaReadyEvent(thumbs)
        log("items queued waiting for upload to be called ${proceedItems}", tag = "UploadQueue")
    }
}
