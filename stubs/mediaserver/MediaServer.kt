/*
 * Stands in for the media backend the code talks to (network/WixMediaRequestsManager.kt, network/WixNetwork.kt and
 * upload/services/WixMediaUploader.kt): a small HTTP server on 127.0.0.1 that hands out media tokens and upload URLs,
 * keeps uploaded files in memory, lists folders and files from what it holds, answers quota and migration info and
 * serves the stored files. Plain JDK HttpServer plus Gson, so it runs on a plain JVM and under Robolectric.
 *
 * URL layout (base = what start() returns) and the WixMediaConfig field that points at each part (see config()):
 *   appStateMediaAPIBaseURL = base/app-state/media       GET  /token?businessId=
 *   wixMediaBaseURL         = base                       GET  /site/media/files/upload/url, /site/media/files/list,
 *                                                             /site/media/files/recent, /site/media/folders/list,
 *                                                             /media/quota/info, /go/site/media/manager/info
 *   sitelessUploadBaseURL   = base/siteless/upload/url   GET  ?file_name&media_type
 *   upload URLs handed out  = base/upload/<ticket>       POST multipart/form-data
 *   fileOtherBaseURL        = base/static                GET  /media/<name>[/v1/<fill|fit>/w_W,h_H,q_Q/<any>]
 *   fileVideoBaseURL        = base/video                 GET  /media/<name> (Range requests answered)
 * A stored file's file_url is "media/<name>"; a video's icon_url is "media/<hex>_poster.png" (a generated frame
 * placeholder) and its file_output.video[0].url is its file_url.
 * Tokens: /token gives each business one media token; the site routes take it as site_token (401 otherwise). An upload
 * URL is one ticket, good for one successful POST: a site upload must carry that business's site_token, a siteless one
 * directory=/PersonalUploads and the uploadToken handed out with the URL. The stored file takes the
 * ticket's file name, media type and acl. A new business starts with a "Samples" folder of three generated PNGs
 * (seed = false for none). Tests can set failNext, down, setMigrationInProgress and setQuotaNotCalculated.
 */
package mediaserver

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Every map and the seq counter are read and changed only under the lock object, while the pool's
 * daemon threads each run a request through handle. handle removes the first queued failure
 * matching the path before it checks down, so a 503 still uses up that failure. It then routes the
 * request, turns an HttpError into a JSON error_code/error_description body and any other
 * exception into a 500, and closes the exchange in finally. The token call creates a business on
 * first use. File listings sort by seq, and a page's cursor is the seq of its last file.
 */
class MediaServer(private val port: Int = 0, private val seed: Boolean = true) {
    private class Folder(val id: String, val name: String, val parent: String, val created: Long, var modified: Long)
    private class Business(val id: String, val token: String) {
        val folders = LinkedHashMap<String, Folder>()
        val files = ArrayList<Stored>()
    }
    private class Ticket(val id: String, val token: String, val business: Business?, val fileName: String,
                         val mediaType: String, val acl: String)
    private class HttpError(val status: Int, message: String) : RuntimeException(message)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val lock = Any()
    private val businesses = HashMap<String, Business>()
    private val byToken = HashMap<String, Business>()
    private val tickets = HashMap<String, Ticket>()
    private val byName = HashMap<String, Stored>()
    private val posters = HashMap<String, Stored>()
    private val siteless = ArrayList<Stored>()
    private val migrating = HashSet<String>()
    private val quotaPending = HashSet<String>()
    private val failures = ArrayList<Pair<Int, String?>>()
    private var seq = 0L
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** While true every request is answered 503. */
    @Volatile var down = false
    var storageQuotaBytes = 500L * 1024 * 1024
    var videoDurationQuotaMs = 30L * 60_000
    var singleVideoDurationQuotaMs = 10L * 60_000
    var baseUrl = ""
        private set

    /** The initializeConfig URL fields (WixMediaConfig's JSON names) pointing at this server. */
    fun config(): Map<String, String> = linkedMapOf(
        "wixMediaBaseURL" to baseUrl,
        "appStateMediaAPIBaseURL" to "$baseUrl/app-state/media",
        "fileVideoBaseURL" to "$baseUrl/video",
        "fileOtherBaseURL" to "$baseUrl/static",
        "sitelessUploadBaseURL" to "$baseUrl/siteless/upload/url")

    fun start(): String = synchronized(lock) {
        server?.let { return baseUrl }
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        executor = Executors.newCachedThreadPool { r -> Thread(r, "mediaserver").apply { isDaemon = true } }
        http.executor = executor
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}"
        baseUrl
    }

    fun stop() {
        synchronized(lock) {
            server?.stop(0)
            executor?.shutdownNow()
            server = null
        }
    }

    /** The next [times] requests whose path contains [pathPart] (any request when null) are answered [status]. */
    fun failNext(status: Int, times: Int = 1, pathPart: String? = null) {
        synchronized(lock) { repeat(times) { failures += status to pathPart } }
    }

    fun setMigrationInProgress(businessId: String, inProgress: Boolean) {
        synchronized(lock) { if (inProgress) migrating.add(businessId) else migrating.remove(businessId) }
    }

    /** While set, media/quota/info answers the backend's "not calculated yet" body (error_code 406). */
    fun setQuotaNotCalculated(businessId: String, notCalculated: Boolean) {
        synchronized(lock) { if (notCalculated) quotaPending.add(businessId) else quotaPending.remove(businessId) }
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            val failure = synchronized(lock) {
                failures.firstOrNull { it.second == null || path.contains(it.second!!) }?.also { failures.remove(it) }
            }
            if (down) throw HttpError(503, "media server is down")
            if (failure != null) throw HttpError(failure.first, "failure requested by the test")
            route(ex, path, query(ex.requestURI.rawQuery))
        } catch (e: HttpError) {
            json(ex, e.status, mapOf("error_code" to e.status, "error_description" to e.message))
        } catch (e: Exception) {
            runCatching { json(ex, 500, mapOf("error_code" to 500, "error_description" to e.toString())) }
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange, path: String, q: Map<String, String>) {
        val get = ex.requestMethod == "GET"
        val read = get || ex.requestMethod == "HEAD"
        when {
            get && path == "/app-state/media/token" -> json(ex, 200, mapOf("mediaToken" to token(q["businessId"])))
            get && path == "/site/media/files/upload/url" -> ticket(site(q), q).let {
                json(ex, 200, mapOf("upload_url" to "$baseUrl/upload/${it.id}", "upload_token" to it.token))
            }
            get && path == "/siteless/upload/url" -> ticket(null, q).let {
                json(ex, 200, mapOf("uploadUrl" to "$baseUrl/upload/${it.id}", "uploadToken" to it.token))
            }
            ex.requestMethod == "POST" && path.startsWith("/upload/") -> json(ex, 200, upload(path.substring(8), ex))
            get && path == "/site/media/files/list" -> site(q).let { b ->
                val parent = q["parent_folder_id"]?.takeIf { it.isNotEmpty() } ?: ROOT
                json(ex, 200, page(synchronized(lock) { b.files.filter { it.parent == parent } }, q))
            }
            get && path == "/site/media/files/recent" -> site(q).let { b -> json(ex, 200, page(synchronized(lock) { b.files.toList() }, q)) }
            get && path == "/site/media/folders/list" -> json(ex, 200, folders(site(q), q))
            get && path == "/media/quota/info" -> json(ex, 200, quota(site(q)))
            get && path == "/go/site/media/manager/info" -> json(ex, 200, migration(site(q)))
            read && path.startsWith("/static/media/") -> serveStatic(ex, path.removePrefix("/static/media/"))
            read && path.startsWith("/video/media/") -> {
                val file = synchronized(lock) { byName[path.removePrefix("/video/media/")] } ?: throw HttpError(404, "no such file")
                send(ex, file.data, file.mime)
            }
            else -> throw HttpError(404, "no route for ${ex.requestMethod} $path")
        }
    }

    private fun token(businessId: String?): String = synchronized(lock) {
        if (businessId.isNullOrBlank()) throw HttpError(400, "businessId is required")
        business(businessId).token
    }

    private fun business(id: String): Business = businesses.getOrPut(id) {
        Business(id, "mt-" + hex(32)).also { b ->
            byToken[b.token] = b
            if (seed) {
                val folder = folder(b, "f-" + hex(12), "Samples")
                SAMPLES.forEachIndexed { i, (w, h, colors) ->
                    store(b, folder.id, "sample-${i + 1}.png", "picture", "public", null, gradientPng(w, h, colors.first, colors.second), "image/png")
                }
            }
        }
    }

    private fun folder(b: Business, id: String, name: String = id): Folder = b.folders.getOrPut(id) {
        now().let { Folder(id, name, ROOT, it, it) }
    }

    private fun site(q: Map<String, String>): Business = synchronized(lock) {
        byToken[q["site_token"] ?: ""] ?: throw HttpError(401, "missing or unknown site_token")
    }

    private fun ticket(b: Business?, q: Map<String, String>): Ticket = synchronized(lock) {
        val name = q["file_name"]?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "file_name is required")
        val type = q["media_type"]?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "media_type is required")
        Ticket(hex(20), "ut-" + hex(32), b, name, type, q["acl"]?.takeIf { it.isNotBlank() } ?: "public")
            .also { tickets[it.id] = it }
    }

    private fun upload(ticketId: String, ex: HttpExchange): Any {
        val t = synchronized(lock) { tickets[ticketId] } ?: throw HttpError(404, "unknown upload url")
        val parts = try {
            parseMultipart(ex.requestHeaders.getFirst("Content-Type"), ex.requestBody.readBytes())
        } catch (e: IllegalArgumentException) {
            throw HttpError(400, e.message ?: "bad multipart body")
        }
        val fields = parts.filter { it.fileName == null }.associate { it.name to String(it.data, Charsets.UTF_8) }
        val file = parts.firstOrNull { it.name == "file" } ?: throw HttpError(400, "multipart field 'file' is missing")
        if (file.data.isEmpty()) throw HttpError(400, "the uploaded file is empty")
        if (t.business != null) {
            if (fields["site_token"] != t.business.token) throw HttpError(401, "site_token does not match the upload url")
        } else {
            if (fields["directory"] != SITELESS_DIR) throw HttpError(400, "directory must be $SITELESS_DIR")
            if (fields["uploadToken"] != t.token) throw HttpError(401, "uploadToken does not match the upload url")
        }
        return synchronized(lock) {
            if (tickets.remove(ticketId) == null) throw HttpError(404, "unknown upload url")
            if (t.business != null) {
                val parent = fields["parent_folder_id"]?.takeUnless { it.isBlank() || it == "null" } ?: ROOT
                if (parent != ROOT) folder(t.business, parent)
                store(t.business, parent, t.fileName, t.mediaType, t.acl, fields["ns"], file.data, file.contentType).json()
            } else {
                val s = store(null, SITELESS_DIR, t.fileName, t.mediaType, t.acl, fields["ns"], file.data, file.contentType)
                val date = Instant.ofEpochSecond(s.created).toString()
                mapOf("code" to 0, "message" to "OK", "payload" to listOf(mapOf(
                    "acl" to s.acl, "dateCreated" to date, "dateUpdated" to date, "hash" to s.hash, "id" to s.name,
                    "mimeType" to s.mime, "path" to "/media/${s.name}", "size" to s.data.size, "type" to "file",
                    "urn" to "urn:file:${s.name}")))
            }
        }
    }

    private fun store(b: Business?, parent: String, originalName: String, mediaType: String, acl: String, ns: String?,
                      data: ByteArray, partType: String?): Stored {
        val mime = partType?.substringBefore(';')?.trim()?.takeUnless { it.isEmpty() || it == "application/octet-stream" }
            ?: mimeOf(originalName, data)
        val ext = originalName.substringAfterLast('.', "").lowercase().takeIf { it.length in 1..5 && it.all(Char::isLetterOrDigit) }
            ?: MIME_EXT[mime] ?: "bin"
        val s = Stored(++seq, "${hex(16)}.$ext", data, parent, originalName, mediaType, mime, acl, ns, now())
        byName[s.name] = s
        if (s.isVideo) posters[s.posterName] = s
        if (b == null) siteless += s else {
            b.files += s
            b.folders[parent]?.modified = s.created
        }
        return s
    }

    private fun page(all: List<Stored>, q: Map<String, String>): Map<String, Any?> {
        val types = q["media_type"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
        val ascending = q["order"]?.trim()?.removePrefix("+") == "date"
        val size = q["page_size"]?.let { it.toIntOrNull()?.takeIf { n -> n > 0 } ?: throw HttpError(400, "bad page_size") } ?: 64
        val after = q["cursor"]?.takeIf { it.isNotEmpty() }?.let { it.toLongOrNull() ?: throw HttpError(400, "bad cursor") }
        val sorted = all.filter { types == null || it.mediaType in types }
            .let { list -> if (ascending) list.sortedBy { it.seq } else list.sortedByDescending { it.seq } }
        val rest = if (after == null) sorted else sorted.filter { if (ascending) it.seq > after else it.seq < after }
        val files = rest.take(size)
        return mapOf("ts" to now(), "count" to files.size, "files" to files.map { it.json() },
            "cursor" to if (rest.size > size) files.last().seq.toString() else null)
    }

    private fun folders(b: Business, q: Map<String, String>): Map<String, Any?> = synchronized(lock) {
        val parent = q["parent_folder_id"]?.takeIf { it.isNotEmpty() } ?: ROOT
        mapOf("ts" to now(), "cursor" to "", "folders" to b.folders.values.filter { it.parent == parent }.map {
            mapOf("folder_id" to it.id, "folder_name" to it.name, "parent_folder_id" to it.parent,
                "created_ts" to it.created, "modified_ts" to it.modified)
        })
    }

    private fun quota(b: Business): Map<String, Any?> = synchronized(lock) {
        val videos = b.files.filter { it.isVideo }
        fun q(quota: Long, usage: Long) = mapOf("quota" to quota, "usage" to usage)
        if (b.id in quotaPending) mapOf("error_code" to 406, "error_description" to "quota not calculated yet")
        else mapOf("site_id" to b.id, "quota" to mapOf(
            "total_storage" to q(storageQuotaBytes, b.files.sumOf { it.data.size.toLong() }),
            "single_video_duration" to q(singleVideoDurationQuotaMs, videos.maxOfOrNull { it.durationMs } ?: 0L),
            "video_duration" to q(videoDurationQuotaMs, videos.sumOf { it.durationMs })))
    }

    private fun migration(b: Business): Map<String, Any?> = synchronized(lock) {
        val inProgress = b.id in migrating
        mapOf("has_media" to b.files.isNotEmpty(), "has_site_media" to b.files.isNotEmpty(),
            "manager_status" to if (inProgress) "migrating" else "ready",
            "migration_status" to if (inProgress) "in_progress" else "ready", "migration_version" to "3")
    }

    private fun serveStatic(ex: HttpExchange, rest: String) {
        val name = rest.substringBefore("/v1/")
        val (file, isPoster) = synchronized(lock) { byName[name]?.let { it to false } ?: posters[name]?.let { it to true } }
            ?: throw HttpError(404, "no such file")
        var data = if (isPoster) file.poster() else file.data
        var mime = if (isPoster) "image/png" else file.mime
        if (rest.length > name.length) {
            val spec = rest.substring(name.length + 4).split('/')
            val params = spec.getOrNull(1)?.split(',')?.associate { it.substringBefore('_') to it.substringAfter('_').toIntOrNull() }
                ?: throw HttpError(400, "bad transform")
            val w = params["w"] ?: 0
            val h = params["h"] ?: 0
            if (w > 4096 || h > 4096) throw HttpError(400, "transform too large")
            if (w > 0 && h > 0 && mime.startsWith("image/")) {
                render(data, mime, spec[0], w, h, params["q"] ?: 80)?.let { data = it.first; mime = it.second }
            }
        }
        send(ex, data, mime)
    }

    private fun send(ex: HttpExchange, data: ByteArray, mime: String) {
        ex.responseHeaders.set("Content-Type", mime)
        ex.responseHeaders.set("Accept-Ranges", "bytes")
        ex.responseHeaders.set("Cache-Control", "max-age=3600")
        var from = 0
        var to = data.size - 1
        var status = 200
        Regex("bytes=(\\d*)-(\\d*)").matchEntire(ex.requestHeaders.getFirst("Range")?.trim() ?: "")?.destructured?.let { (a, b) ->
            if (a.isEmpty() && b.isEmpty()) return@let
            if (a.isEmpty()) from = maxOf(0, data.size - b.toInt()) else {
                from = a.toInt()
                if (b.isNotEmpty()) to = minOf(to, b.toInt())
            }
            if (from > to) {
                ex.responseHeaders.set("Content-Range", "bytes */${data.size}")
                throw HttpError(416, "range not satisfiable")
            }
            status = 206
            ex.responseHeaders.set("Content-Range", "bytes $from-$to/${data.size}")
        }
        val length = to - from + 1
        if (ex.requestMethod == "HEAD" || length == 0) {
            ex.responseHeaders.set("Content-Length", "$length")
            ex.sendResponseHeaders(status, -1)
        } else {
            ex.sendResponseHeaders(status, length.toLong())
            ex.responseBody.write(data, from, length)
        }
    }

    private fun json(ex: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.responseHeaders.set("Cache-Control", "no-store")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun query(raw: String?): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        raw?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val key = URLDecoder.decode(it.substringBefore('='), "UTF-8")
            if (key !in result) result[key] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        return result
    }

    private fun now() = System.currentTimeMillis() / 1000
    private fun hex(n: Int) = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").take(n)

    companion object {
        const val ROOT = "media-root"
        const val SITELESS_DIR = "/PersonalUploads"
        private val SAMPLES = listOf(
            Triple(96, 64, 0x1E88E5 to 0x26C6DA), Triple(64, 96, 0xFB8C00 to 0xE53935), Triple(80, 80, 0x43A047 to 0xFDD835))
    }
}

/** Runs the server on its own: optional port argument; prints the base address and the config URLs. */
fun main(args: Array<String>) {
    val server = MediaServer(args.firstOrNull()?.toInt() ?: 0)
    println(server.start())
    server.config().forEach { (k, v) -> println("$k=$v") }
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}
