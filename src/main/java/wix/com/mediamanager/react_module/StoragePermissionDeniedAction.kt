/*
 * A function object that rejects the stored promise with a storage-permission error, and does
 * nothing when the promise is null.
 */
package wix.com.mediamanager.react_module

import com.facebook.react.bridge.Promise

internal class StoragePermissionDeniedAction(private val promise: Promise?) : () -> Unit {
    override fun invoke() {
        promise?.reject(RuntimeException("Need to grant storage permission before edit"))
    }
}
