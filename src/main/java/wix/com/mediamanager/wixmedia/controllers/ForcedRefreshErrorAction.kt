/*
 * Suspend action run when a forced refresh fails, choosing between the migration screen and a
 * retryable error screen by the exception's type.
 */
package wix.com.mediamanager.wixmedia.controllers

import wix.com.mediamanager.commons.models.MigrationToV3InProgress

internal class ForcedRefreshErrorAction(
    private val exception: Exception,
    private val controller: WixMediaController
) {
    suspend operator fun invoke() {
        if (exception is MigrationToV3InProgress) {
            controller.root?.showMigrationState()
        } else {
            controller.root?.hideMigrationState(controller.mediaOptions.selectionModeEnabled, showFab = false)
            controller.wixBiManager.sendErrorPageLoaded(exception.message ?: "null message")
            // The retry callback hides the error and shows initial loading. It sets
            // makeFirstForceLoad before calling refreshMediaItems, so the flag is already true
            // when that refresh starts.
            controller.root?.showErrorState {
                controller.root?.hideErrorState(controller.mediaOptions.selectionModeEnabled)
                controller.root?.makeInitialLoadingRefresh()
                controller.makeFirstForceLoad = true
                controller.refreshMediaItems()
            }
        }
    }
}
