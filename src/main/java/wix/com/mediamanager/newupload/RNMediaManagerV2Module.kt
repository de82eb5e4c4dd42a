package wix.com.mediamanager.newupload

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/**
 * The second native module of the package; it has no methods yet.
 */
class RNMediaManagerV2Module(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = NAME

    companion object {
        const val NAME = "RNMediaManagerV2"
    }
}
