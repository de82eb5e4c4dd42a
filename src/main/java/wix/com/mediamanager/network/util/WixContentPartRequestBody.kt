/*
 * Streams the bytes behind a content Uri as an OkHttp request body, taking the media type from the
 * ContentResolver. Each writeTo call opens a fresh stream, fails with IllegalStateException if
 * none is returned, and closes it after copying.
 */
package wix.com.mediamanager.network.util

import android.content.ContentResolver
import android.net.Uri
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

class WixContentPartRequestBody(
    private val uri: Uri, private val contentResolver: ContentResolver
) : RequestBody() {

    override fun contentType(): MediaType? {
        return contentResolver.getType(uri)?.toMediaTypeOrNull()
    }

    override fun writeTo(sink: BufferedSink) {
        val input =
            contentResolver.openInputStream(uri) ?: error("Unable open content Uri: $uri")
        input.source().use { source ->
            sink.writeAll(source)
        }
    }
}
