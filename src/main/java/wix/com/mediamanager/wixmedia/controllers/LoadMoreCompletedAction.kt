/*
 * Suspend action that tells the root view loading has finished, and does nothing while root is
 * null.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class LoadMoreCompletedAction(
    private val controller: WixMediaController
) {
    suspend operator fun invoke() {
        controller.root?.completedLoading()
    }
}
