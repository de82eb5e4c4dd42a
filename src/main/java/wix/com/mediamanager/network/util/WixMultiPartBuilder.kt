package wix.com.mediamanager.network.util

import android.content.Context
import android.net.Uri
import com.androidnetworking.common.ANRequest

/**
 * A multipart builder that can also stream parts from content Uris; build() gives a WixANRequest
 * carrying them.
 */
class WixMultiPartBuilder(url: String) : ANRequest.MultiPartBuilder<WixMultiPartBuilder>(url) {
    private val partsContent = mutableListOf<WixPartContent>()

    /**
     * Adds a file part read from uri through the context's content resolver when the request is
     * sent. Without a file name, the Uri's last segment names it.
     */
    fun addMultiPartRequestContentUri(key: String, fileName: String?, uri: Uri, context: Context): WixMultiPartBuilder {
        partsContent.add(WixPartContent(key, fileName ?: uri.lastPathSegment ?: key, uri, context))
        return this
    }

    override fun build(): ANRequest<*> = WixANRequest(this, partsContent)
}
