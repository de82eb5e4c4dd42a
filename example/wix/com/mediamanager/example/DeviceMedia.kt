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
import android.media.MediaFormat
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns
import com.google.gson.JsonArray
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileDescriptor
import java.nio.file.Files
import java.nio.file.Paths

/**
 * The device's media store, the host's part: a MediaStore provider (authority "media") over files the host
 * writes to external storage: JPEG images drawn in one colour, and MP4 files holding the boxes a recording
 * cut short leaves (no frames; nothing decodes video here) with the duration and size the script gives, and
 * a JPEG thumbnail each, which the store hands out for its video.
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
        val color = item["color"]?.asString ?: if (video) "#37474F" else "#3F51B5"
        file.parentFile!!.mkdirs()
        val id = db.insert("files", null, ContentValues().apply {
            put(FileColumns.DATA, file.path)
            put(FileColumns.DISPLAY_NAME, file.name)
            put(FileColumns.BUCKET_DISPLAY_NAME, file.parentFile!!.name)
            put(FileColumns.MEDIA_TYPE, if (video) FileColumns.MEDIA_TYPE_VIDEO else FileColumns.MEDIA_TYPE_IMAGE)
            put(FileColumns.WIDTH, width)
            put(FileColumns.HEIGHT, height)
            put(FileColumns.DATE_ADDED, ++lastAdded)
            put(FileColumns.DURATION, if (video) item["duration"]?.asLong ?: 5000L else 0L)
            put(FileColumns.MIME_TYPE, if (video) "video/mp4" else "image/jpeg")
        })
        val frame = jpeg(if (video) thumbnail(id) else file, width, height, Color.parseColor(color))
        if (video) {
            file.writeBytes(MP4)
            // What a decoder finds in the file: its video track, and the frame also kept as its thumbnail
            val source = DataSource.toDataSource(file.path)
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
            format.setLong(MediaFormat.KEY_DURATION, (item["duration"]?.asLong ?: 5000L) * 1000)
            ShadowMediaExtractor.addTrack(source, format, ByteArray(0))
            listOf(-1L, 0L).forEach { ShadowMediaMetadataRetriever.addFrame(source, it, frame) }
        }
        db.execSQL("UPDATE files SET _size=? WHERE _id=?", arrayOf(file.length(), id))
    }

    private fun thumbnail(id: Long) = File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails/$id.jpg")

    private fun jpeg(file: File, width: Int, height: Int, color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(color)
            drawCircle(width / 2f, height / 2f, minOf(width, height) / 4f, Paint().apply { this.color = Color.WHITE })
        }
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return bitmap
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val granted = context!!.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        if (!granted || uri.pathSegments.contains("thumbnails")) return MatrixCursor(projection ?: arrayOf(FileColumns._ID)).apply {
            // Thumbnails (kind = 1 AND video_id = ?): a video's frame
            thumbnail(args?.lastOrNull()?.toLongOrNull() ?: 0).takeIf { granted && mediaType(uri) == FileColumns.MEDIA_TYPE_VIDEO && it.exists() }
                ?.let { addRow(arrayOf(it.path)) }
        }
        val (where, values) = where(uri, selection, args)
        return db.query("files", projection, where, values, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues().apply { values?.let { putAll(it) }; mediaType(uri)?.let { put(FileColumns.MEDIA_TYPE, it) } }
        // As a media store does, a new item named by folder and name gets its file there
        if (!row.containsKey(FileColumns.DATA) && row.containsKey(FileColumns.RELATIVE_PATH)) row.put(FileColumns.DATA,
            File(Environment.getExternalStorageDirectory(), "${row.getAsString(FileColumns.RELATIVE_PATH)}/${row.getAsString(FileColumns.DISPLAY_NAME)}")
                .apply { parentFile!!.mkdirs() }.path)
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

        /**
         * Registers the provider with Robolectric's content resolver. Robolectric's media extractor and metadata
         * retriever know a source by its path: an open file descriptor names the file it reads (Linux's /proc).
         */
        fun install(): DeviceMedia {
            DataSource.setFileDescriptorTransform { fd, offset ->
                val n = FileDescriptor::class.java.getDeclaredField("fd").apply { isAccessible = true }.getInt(fd)
                runCatching { Files.readSymbolicLink(Paths.get("/proc/self/fd/$n")).toString() }.getOrElse { "$fd$offset" }
            }
            return Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
        }
    }
}
