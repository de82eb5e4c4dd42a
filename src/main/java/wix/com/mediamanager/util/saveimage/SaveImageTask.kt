/*
 * The download and the write run in doInBackground on a worker thread, and onPostExecute settles
 * the promise on the main thread. Any exception caught in between is kept in error so the failure
 * reaches the rejection.
 */
package wix.com.mediamanager.util.saveimage

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.facebook.react.bridge.Promise
import java.io.File
import java.net.URL

/**
 * Downloads the image at imageURL and saves it: into the gallery (DCIM) when addToGallery is set,
 * otherwise into the app's pictures folder. The promise resolves with the saved image's uri, or
 * rejects with the failure.
 */
@Suppress("DEPRECATION")
class SaveImageTask(
    private val imageURL: String?,
    context: Context,
    private val promise: Promise?,
    private val addToGallery: Boolean
) : AsyncTask<Void, Void, String?>() {
    private val appContext = context.applicationContext
    private var error: Exception? = null

    override fun doInBackground(vararg params: Void?): String? = try {
        val url = requireNotNull(imageURL) { "No image URL to save" }
        val bytes = URL(url).openStream().use { it.readBytes() }
        // A URL with no extension, such as one ending in /image, gets jpg. The MIME type follows
        // the lowercased extension and is image/jpeg when unknown.
        val ext = MimeTypeMap.getFileExtensionFromUrl(url).ifEmpty { "jpg" }
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase()) ?: "image/jpeg"
        // The millisecond timestamp keeps names apart across saves, giving for example
        // WixMediaImage_<millis>.png.
        val name = "WixMediaImage_${System.currentTimeMillis()}.$ext"
        if (addToGallery) saveToGallery(bytes, name, mimeType) else saveToAppPictures(bytes, name)
    } catch (e: Exception) {
        error = e
        null
    }

    override fun onPostExecute(result: String?) {
        // Even with no result and no caught exception the promise rejects, with a generic message
        // that names the URL.
        if (result != null) promise?.resolve(result) else promise?.reject(error ?: RuntimeException("Saving $imageURL failed"))
    }

    private fun saveToGallery(bytes: ByteArray, name: String, mimeType: String): String {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        }
        val resolver = appContext.contentResolver
        // From Android 10 the image is inserted through MediaStore under a relative DCIM path.
        // Earlier versions write the file directly and then register its path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: error("The gallery refused $name")
            resolver.openOutputStream(uri)!!.use { it.write(bytes) }
            return uri.toString()
        }
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name)
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        values.put(MediaStore.Images.Media.DATA, file.absolutePath)
        // If registering fails, the file has still been written, so its file Uri is returned
        // instead.
        return (resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: Uri.fromFile(file)).toString()
    }

    private fun saveToAppPictures(bytes: ByteArray, name: String): String {
        // Falls back to the internal files folder when external storage is unavailable.
        val dir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(appContext.filesDir, "Pictures")
        val file = File(dir.apply { mkdirs() }, name)
        file.writeBytes(bytes)
        return Uri.fromFile(file).toString()
    }
}
