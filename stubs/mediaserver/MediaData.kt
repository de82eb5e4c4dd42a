/*
 * Stored files and the byte work of the stand-in media backend (MediaServer.kt): multipart/form-data parsing, image
 * sizes and thumbnail rendering (javax.imageio), MP4 size, rotation and duration, and generated PNGs.
 */
package mediaserver

import java.awt.Color
import java.awt.GradientPaint
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam
import kotlin.math.roundToInt

internal class Stored(val seq: Long, val name: String, val data: ByteArray, val parent: String, val originalName: String,
                      val mediaType: String, val mime: String, val acl: String, val ns: String?, val created: Long) {
    val isVideo = mediaType.contains("video")
    val hash: String = MessageDigest.getInstance("MD5").digest(data).joinToString("") { "%02x".format(it) }
    val posterName = name.substringBeforeLast('.') + "_poster.png"
    private val probe: IntArray = if (isVideo) probeMp4(data) else imageSize(data)
    /** Stored (encoded) size; a video's rotation is applied by the reader, see displaySize. */
    val width get() = probe[0]
    val height get() = probe[1]
    val rotation get() = probe[2]
    val durationMs get() = probe[3].toLong()
    private val displaySize get() = if (rotation % 180 != 0) height to width else width to height
    private var posterBytes: ByteArray? = null

    /** A frame placeholder at the video's displayed aspect: dark with a light play mark. */
    @Synchronized fun poster(): ByteArray = posterBytes ?: run {
        val (dw, dh) = displaySize.takeIf { it.first > 0 && it.second > 0 } ?: (320 to 180)
        val f = minOf(1.0, 320.0 / maxOf(dw, dh))
        val w = maxOf(1, (dw * f).roundToInt())
        val h = maxOf(1, (dh * f).roundToInt())
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(0x30, 0x30, 0x30)
        g.fillRect(0, 0, w, h)
        g.color = Color(0xEE, 0xEE, 0xEE)
        val c = maxOf(2, minOf(w, h) / 4)
        g.fillPolygon(intArrayOf(w / 2 - c / 2, w / 2 - c / 2, w / 2 + c / 2), intArrayOf(h / 2 - c / 2, h / 2 + c / 2, h / 2), 3)
        g.dispose()
        encode(img, false, 100).also { posterBytes = it }
    }

    /** The file as the code reads it: RemoteMediaFile's (and its FileInput/FileOutput/Image/Video) SerializedNames. */
    fun json(): Map<String, Any?> {
        val (dw, dh) = displaySize
        val file = linkedMapOf<String, Any?>("width" to dw, "height" to dh, "parent_folder_id" to parent,
            "file_name" to name, "media_type" to mediaType, "labels" to emptyList<String>(), "refs" to emptyList<String>(),
            "hash" to hash, "original_file_name" to originalName, "file_size" to data.size, "component_type" to mediaType,
            "icon_url" to "media/" + if (isVideo) posterName else name, "file_url" to "media/$name", "mime_type" to mime,
            "created_ts" to created, "modified_ts" to created,
            "file_input" to mapOf("type" to mediaType, "width" to dw, "height" to dh))
        if (isVideo) {
            val (pw, ph) = ImageIO.read(ByteArrayInputStream(poster())).let { it.width to it.height }
            file["file_output"] = mapOf("adaptive_video" to emptyList<Any>(), "storyboard" to emptyList<Any>(),
                "image" to listOf(mapOf("url" to "media/$posterName", "width" to pw, "height" to ph, "format" to "png",
                    "status" to "READY", "secure" to false)),
                "video" to listOf(mapOf("url" to "media/$name", "width" to "$width", "height" to "$height",
                    "rotation" to rotation, "duration" to durationMs, "format" to name.substringAfterLast('.'),
                    "quality" to "${minOf(dw, dh)}p", "key" to "${minOf(dw, dh)}p", "status" to "READY", "secure" to false,
                    "tag" to "", "fps" to "", "audio_bitrate" to "", "video_bitrate" to "",
                    "display_aspect_ratio" to if (dh > 0) "$dw:$dh" else "")))
        }
        return file
    }
}

internal class Part(val name: String, val fileName: String?, val contentType: String?, val data: ByteArray)

/** Parses a multipart/form-data body byte for byte; throws IllegalArgumentException on a malformed one. */
internal fun parseMultipart(contentType: String?, body: ByteArray): List<Part> {
    val boundary = contentType?.takeIf { it.trim().startsWith("multipart/", true) }?.split(';')?.map { it.trim() }
        ?.firstOrNull { it.startsWith("boundary=", true) }?.substring(9)?.trim('"')?.takeIf { it.isNotEmpty() }
        ?: throw IllegalArgumentException("not a multipart request with a boundary")
    val first = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val next = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
    val parts = ArrayList<Part>()
    var p = indexOf(body, first, 0).takeIf { it >= 0 }?.plus(first.size) ?: throw IllegalArgumentException("boundary not found")
    while (!(p + 1 < body.size && body[p] == DASH && body[p + 1] == DASH)) {
        val lineEnd = indexOf(body, CRLF, p).takeIf { it >= 0 } ?: throw IllegalArgumentException("truncated part")
        val headEnd = indexOf(body, CRLF + CRLF, lineEnd).takeIf { it >= 0 } ?: throw IllegalArgumentException("truncated part headers")
        val headers = String(body, lineEnd + 2, maxOf(0, headEnd - lineEnd - 2), Charsets.UTF_8).split("\r\n")
            .filter { ':' in it }.associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val end = indexOf(body, next, headEnd + 4).takeIf { it >= 0 } ?: throw IllegalArgumentException("unterminated part")
        val disposition = headers["content-disposition"] ?: ""
        val params = DISPOSITION_PARAM.findAll(disposition).associate {
            it.groupValues[1].lowercase() to (it.groups[2]?.value?.replace(Regex("\\\\(.)"), "$1") ?: it.groupValues[3])
        }
        parts += Part(params["name"] ?: "", params["filename"], headers["content-type"], body.copyOfRange(headEnd + 4, end))
        p = end + next.size
    }
    return parts
}

private const val DASH = '-'.code.toByte()
private val CRLF = "\r\n".toByteArray()
private val DISPOSITION_PARAM = Regex("(?i)\\b(name|filename)\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^;\\s]*))")

private fun indexOf(a: ByteArray, n: ByteArray, from: Int): Int {
    var i = maxOf(0, from)
    while (i <= a.size - n.size) {
        var j = 0
        while (j < n.size && a[i + j] == n[j]) j++
        if (j == n.size) return i
        i++
    }
    return -1
}

internal val MIME_EXT = mapOf("image/png" to "png", "image/jpeg" to "jpg", "image/gif" to "gif", "image/webp" to "webp",
    "image/bmp" to "bmp", "image/heic" to "heic", "video/mp4" to "mp4", "video/quicktime" to "mov",
    "video/3gpp" to "3gp", "video/webm" to "webm", "video/x-matroska" to "mkv")

/** From the file name's extension, else from the first bytes. */
internal fun mimeOf(name: String, data: ByteArray): String {
    val ext = name.substringAfterLast('.', "").lowercase().let { if (it == "jpeg") "jpg" else it }
    MIME_EXT.entries.firstOrNull { it.value == ext }?.let { return it.key }
    fun at(i: Int, s: String) = data.size >= i + s.length && String(data, i, s.length, Charsets.ISO_8859_1) == s
    return when {
        at(1, "PNG") -> "image/png"
        data.size > 2 && data[0] == 0xFF.toByte() && data[1] == 0xD8.toByte() -> "image/jpeg"
        at(0, "GIF8") -> "image/gif"
        at(0, "RIFF") && at(8, "WEBP") -> "image/webp"
        at(4, "ftypqt") -> "video/quicktime"
        at(4, "ftyp") -> "video/mp4"
        else -> "application/octet-stream"
    }
}

/** [width, height, 0, 0] of an image ImageIO can read, zeros otherwise. */
private fun imageSize(data: ByteArray): IntArray = try {
    ImageIO.createImageInputStream(ByteArrayInputStream(data)).use { input ->
        val reader = ImageIO.getImageReaders(input).asSequence().firstOrNull()
        try {
            reader?.input = input
            intArrayOf(reader?.getWidth(0) ?: 0, reader?.getHeight(0) ?: 0, 0, 0)
        } finally {
            reader?.dispose()
        }
    }
} catch (e: Exception) {
    intArrayOf(0, 0, 0, 0)
}

/** [width, height, rotation, durationMs] from an MP4/MOV's mvhd and first visual tkhd box; zeros where absent. */
private fun probeMp4(d: ByteArray): IntArray {
    val info = IntArray(4)
    val buf = ByteBuffer.wrap(d)
    fun walk(from: Int, to: Int) {
        var p = from
        while (p + 8 <= to) {
            var size = buf.getInt(p).toLong() and 0xFFFFFFFFL
            var header = 8
            if (size == 1L && p + 16 <= to) { size = buf.getLong(p + 8); header = 16 } else if (size == 0L) size = (to - p).toLong()
            if (size < header || p + size > to) return
            val body = p + header
            val end = (p + size).toInt()
            val version = if (body < end) d[body].toInt() else 0
            when (String(d, p + 4, 4, Charsets.ISO_8859_1)) {
                "moov", "trak" -> walk(body, end)
                "mvhd" -> {
                    val o = body + 4 + if (version == 1) 16 else 8
                    val scale = buf.getInt(o).toLong()
                    val duration = if (version == 1) buf.getLong(o + 4) else buf.getInt(o + 4).toLong() and 0xFFFFFFFFL
                    if (scale > 0) info[3] = (duration * 1000 / scale).toInt()
                }
                "tkhd" -> {
                    val o = body + 4 + if (version == 1) 32 else 20
                    if (o + 60 <= end && info[0] == 0) {
                        val w = buf.getInt(o + 52) ushr 16
                        val h = buf.getInt(o + 56) ushr 16
                        if (w > 0 && h > 0) {
                            val a = buf.getInt(o + 16)
                            val b = buf.getInt(o + 20)
                            info[0] = w
                            info[1] = h
                            info[2] = when { a == 0 && b == 0x10000 -> 90; a == 0 && b == -0x10000 -> 270; a == -0x10000 -> 180; else -> 0 }
                        }
                    }
                }
            }
            p = end
        }
    }
    try { walk(0, d.size) } catch (e: IndexOutOfBoundsException) { }
    return info
}

/** Scales an image to w x h: "fit" keeps it whole inside, any other scale type fills and crops the center. */
internal fun render(data: ByteArray, mime: String, scaleType: String, w: Int, h: Int, quality: Int): Pair<ByteArray, String>? {
    val src = try { ImageIO.read(ByteArrayInputStream(data)) } catch (e: Exception) { null } ?: return null
    val jpeg = mime == "image/jpeg"
    val sx = w.toDouble() / src.width
    val sy = h.toDouble() / src.height
    val f = if (scaleType == "fit") minOf(sx, sy) else maxOf(sx, sy)
    val dw = maxOf(1, (src.width * f).roundToInt())
    val dh = maxOf(1, (src.height * f).roundToInt())
    val out = if (scaleType == "fit") BufferedImage(dw, dh, if (jpeg) BufferedImage.TYPE_INT_RGB else BufferedImage.TYPE_INT_ARGB)
              else BufferedImage(w, h, if (jpeg) BufferedImage.TYPE_INT_RGB else BufferedImage.TYPE_INT_ARGB)
    val g = out.createGraphics()
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
    g.drawImage(src, (out.width - dw) / 2, (out.height - dh) / 2, dw, dh, null)
    g.dispose()
    return encode(out, jpeg, quality) to if (jpeg) "image/jpeg" else "image/png"
}

internal fun encode(img: BufferedImage, jpeg: Boolean, quality: Int): ByteArray {
    val bytes = ByteArrayOutputStream()
    if (!jpeg) {
        ImageIO.write(img, "png", bytes)
        return bytes.toByteArray()
    }
    val writer = ImageIO.getImageWritersByFormatName("jpeg").next()
    val param = writer.defaultWriteParam.apply {
        compressionMode = ImageWriteParam.MODE_EXPLICIT
        compressionQuality = quality.coerceIn(1, 100) / 100f
    }
    ImageIO.createImageOutputStream(bytes).use {
        writer.output = it
        writer.write(null, IIOImage(img, null, null), param)
    }
    writer.dispose()
    return bytes.toByteArray()
}

/** A w x h PNG shaded diagonally from one RGB colour to another. */
internal fun gradientPng(w: Int, h: Int, from: Int, to: Int): ByteArray {
    val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.paint = GradientPaint(0f, 0f, Color(from), w.toFloat(), h.toFloat(), Color(to))
    g.fillRect(0, 0, w, h)
    g.dispose()
    return encode(img, false, 100)
}
