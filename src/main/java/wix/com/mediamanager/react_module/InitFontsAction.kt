/*
 * A suspending function object that initialises the shared FontManager with the React context, so
 * it must be invoked from a coroutine.
 */
package wix.com.mediamanager.react_module

import com.facebook.react.bridge.ReactApplicationContext
import wix.com.mediamanager.commons.FontManager

internal class InitFontsAction(private val reactContext: ReactApplicationContext)
    : suspend () -> Unit {
    override suspend fun invoke() {
        FontManager.init(reactContext)
    }
}
