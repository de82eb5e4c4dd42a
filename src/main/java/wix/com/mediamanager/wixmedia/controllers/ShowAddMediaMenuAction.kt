/*
 * Zero-argument callback that asks the controller to show the add-media menu.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class ShowAddMediaMenuAction(
    private val controller: WixMediaController
): Function0<Unit> {

    override fun invoke() {
        controller.showAddMediaMenu()
    }
}
