package wix.com.mediamanager.example

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns
import com.google.gson.JsonArray
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's media store, the host's part: a MediaStore provider (authority "media") over files the host
 * writes to external storage: JPEG images drawn in one colour, and MP4 files holding the boxes a recording
 * cut short leaves (no frames; nothing decodes video here), with the duration and size the script gives.
 * Rows carry the columns a media store returns. As on a device, a caller without READ_EXTERNAL_STORAGE sees
 * no rows. Collections: external/file, external/images/media and external/video/media, each with /<id>.
 */
class DeviceMedia : ContentProvider() {
    private val db = SQLiteDatabase.create(null).apply {
        execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, " +
                "bucket_display_name TEXT, media_type INTEGER, width INTEGER, height INTEGER, date_added INTEGER, " +
                "duration INTEGER, mime_type TEXT, _size INTEGER, relative_path TEXT)"
        )
    }
    private var lastAdded = System.currentTimeMillis() / 1000

    override fun onCreate() = true

    /** Adds media, newest last: `[{"image":"Camera/a.jpg","width":640,"height":480,"color":"#3F51B5"},
     *  {"video":"Movies/b.mp4","width":1280,"height":720,"duration":8000}]` (paths under external storage). */
    fun add(items: JsonArray) = items.map { it.asJsonObject }.forEach { item ->
        val video = item.has("video")
        val file = File(Environment.getExternalStorageDirectory(), item[if (video) "video" else "image"].asString)
        val width = item["width"]?.asInt ?: 640
        val height = item["height"]?.asInt ?: 480
        file.parentFile!!.mkdirs()
        if (video) {
            file.writeBytes(MP4)
        } else {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).apply {
                drawColor(Color.parseColor(item["color"]?.asString ?: "#3F51B5"))
                drawCircle(width / 2f, height / 2f, minOf(width, height) / 4f, Paint().apply { color = Color.WHITE })
            }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        db.insert("files", null, ContentValues().apply {
            put(FileColumns.DATA, file.path)
            put(FileColumns.DISPLAY_NAME, file.name)
            put(FileColumns.BUCKET_DISPLAY_NAME, file.parentFile!!.name)
            put(FileColumns.MEDIA_TYPE, if (video) FileColumns.MEDIA_TYPE_VIDEO else FileColumns.MEDIA_TYPE_IMAGE)
            put(FileColumns.WIDTH, width)
            put(FileColumns.HEIGHT, height)
            put(FileColumns.DATE_ADDED, ++lastAdded)
            put(FileColumns.DURATION, if (video) item["duration"]?.asLong ?: 5000L else 0L)
            put(FileColumns.MIME_TYPE, if (video) "video/mp4" else "image/jpeg")
            put(FileColumns.SIZE, file.length())
        })
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        if (context!!.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
            uri.pathSegments.contains("thumbnails")) return MatrixCursor(projection ?: arrayOf(FileColumns._ID))
        val (where, values) = where(uri, selection, args)
        return db.query("files", projection, where, values, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues().apply { values?.let { putAll(it) }; mediaType(uri)?.let { put(FileColumns.MEDIA_TYPE, it) } }
        return ContentUris.withAppendedId(uri, db.insert("files", null, row))
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val (where, values) = where(uri, null, null)
        val path = db.query("files", arrayOf(FileColumns.DATA), where, values, null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null } ?: throw java.io.FileNotFoundException("$uri")
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String? {
        val (where, values) = where(uri, null, null)
        return db.query("files", arrayOf(FileColumns.MIME_TYPE), where, values, null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val (where, whereArgs) = where(uri, selection, args)
        return db.update("files", values, where, whereArgs)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (where, whereArgs) = where(uri, selection, args)
        return db.delete("files", where, whereArgs)
    }

    private fun mediaType(uri: Uri) = when (uri.pathSegments.getOrNull(1)) {
        "images" -> FileColumns.MEDIA_TYPE_IMAGE
        "video" -> FileColumns.MEDIA_TYPE_VIDEO
        else -> null
    }

    /** The rows a Uri names (its collection, its id) and the caller's selection, with their values. */
    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String?, Array<String>> {
        val clauses = mutableListOf<String>()
        val values = mutableListOf<String>()
        mediaType(uri)?.let { clauses += "media_type=?"; values += "$it" }
        uri.lastPathSegment?.toLongOrNull()?.let { clauses += "_id=?"; values += "$it" }
        selection?.let { clauses += "($it)"; values += args.orEmpty() }
        return clauses.joinToString(" AND ").ifEmpty { null } to values.toTypedArray()
    }

    companion object {
        /** An ISO base media "ftyp" box (isom, mp41) followed by an empty "mdat" box. */
        private val MP4 = byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) +
            "isommp41".toByteArray() + byteArrayOf(0, 0, 0, 8) + "mdat".toByteArray()

        /** Registers the provider with Robolectric's content resolver. */
        fun install(): DeviceMedia = Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
    }
}
