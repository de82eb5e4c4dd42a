/*
 * Builds the upload item view for React Native, taking its colour, module and uploader from the
 * media manager module found on the context.
 */
package wix.com.mediamanager.newupload

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import wix.com.mediamanager.commons.extensions.rnMediaManagerModule
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.upload.ReactUploadItemView

/**
 * Shows the package's upload item view, tinted with the module's dominant colour.
 */
class RNUploadItemViewManager : SimpleViewManager<ReactUploadItemView>() {

    override fun getName(): String = NAME

    override fun createViewInstance(reactContext: ThemedReactContext): ReactUploadItemView {
        // May be null; the view then gets the default options' colour and a null module and
        // uploader.
        val module = reactContext.rnMediaManagerModule
        return ReactUploadItemView(
            reactContext,
            (module?.mediaOptions ?: MediaOptions.DEFAULT_OPTIONS).dominantColor,
            module,
            module?.wixMediaUploader
        )
    }

    companion object {
        const val NAME = "RNUploadItemView"
    }
}
