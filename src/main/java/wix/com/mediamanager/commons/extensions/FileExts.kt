package wix.com.mediamanager.commons.extensions

import android.webkit.MimeTypeMap
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The MIME type for the file's extension, or null when the extension is unknown.
 */
fun File.getMimeType(): String? =
    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())

/**
 * Deletes the file on the IO pool; onDeleted runs there once the file is gone.
 */
fun File.deleteAsync(onDeleted: () -> Unit = {}): Job = GlobalScope.launch(Dispatchers.IO) {
    if (delete()) onDeleted()
}
