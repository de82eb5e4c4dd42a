/*
 * One-argument callback that passes each upload state it receives unchanged to the controller's
 * uploadStateChanged.
 */
package wix.com.mediamanager.wixmedia.controllers

import wix.com.mediamanager.upload.models.UploadState

internal class UploadStateChangedHandler(
    private val controller: WixMediaController
): Function1<UploadState, Unit> {

    override fun invoke(uploadState: UploadState) {
        controller.uploadStateChanged(uploadState)
    }
}
