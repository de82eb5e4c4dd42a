/*
 * Wraps an edit-media request as a no-argument function object. Invoking it starts makeEditMedia
 * in a GlobalScope coroutine and returns at once, and the module then settles the promise.
 */
package wix.com.mediamanager.react_module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class EditMediaAction(
    private val module: RNMediaManagerModule,
    private val params: ReadableMap,
    private val promise: Promise
) : () -> Unit {
    override fun invoke() {
        GlobalScope.launch { module.makeEditMedia(params, promise) }

    }
}
