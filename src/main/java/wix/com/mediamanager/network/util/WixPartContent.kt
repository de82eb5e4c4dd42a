/*
 * Holds one content-Uri upload part: field name, filename, Uri and Context.
 */
package wix.com.mediamanager.network.util

import android.content.Context
import android.net.Uri

data class WixPartContent(val key: String, val filename: String, val uri: Uri, val context: Context)
