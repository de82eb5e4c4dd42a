package wix.com.mediamanager.example

import android.graphics.Bitmap
import android.graphics.Color
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import mediaserver.MediaServer
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream

/**
 * The `server` step: sets the stub media server up for a script. `{"server":"upload","args":["site-1","a.png",
 * "picture",70]}` puts that many generated files on a business as a client would (media token, upload URL,
 * multipart POST; several at a time, so in no set order): PNGs of one colour each, or for "video" an MP4 of a few
 * empty boxes. Any other name calls the server's public method of that name (or the setter of that property) with
 * the args, e.g.
 * `{"server":"setMigrationInProgress","args":["site-1",true]}`, `{"server":"failNext","args":[500,1,"files/recent"]}`,
 * `{"server":"setDown","args":[true]}`.
 */
object ServerSteps {
    private val http = OkHttpClient()

    fun run(server: MediaServer, name: String, args: JsonArray?) {
        val values = args?.map { if (it.isJsonNull) null else it.asJsonPrimitive } ?: emptyList()
        if (name == "upload") {
            val base = server.baseUrl
            val token = get("$base/app-state/media/token?businessId=${values[0]!!.asString}")["mediaToken"].asString
            (0 until (values.getOrNull(3)?.asInt ?: 1)).toList().parallelStream()
                .forEach { upload(base, token, values[1]!!.asString, values[2]!!.asString, it) }
            return
        }
        val method = server.javaClass.methods.first { it.name == name && it.parameterCount == values.size }
        method.invoke(server, *method.parameterTypes.mapIndexed { i, type ->
            val v = values[i]
            when (type) {
                Int::class.javaPrimitiveType -> v!!.asInt
                Long::class.javaPrimitiveType -> v!!.asLong
                Boolean::class.javaPrimitiveType -> v!!.asBoolean
                else -> v?.asString
            }
        }.toTypedArray())
    }

    private fun upload(base: String, token: String, fileName: String, mediaType: String, n: Int) {
        val url = get("$base/site/media/files/upload/url?site_token=$token&file_name=$fileName&media_type=$mediaType")["upload_url"].asString
        val video = mediaType == "video"
        val data = if (video) MP4 + ByteArray(n) else ByteArrayOutputStream().also {
            Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.HSVToColor(floatArrayOf(n * 37f % 360, 0.7f, 0.9f))) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("site_token", token)
            .addFormDataPart("file", fileName, data.toRequestBody(null)).build()
        http.newCall(Request.Builder().url(url).post(body).build()).execute().use { check(it.isSuccessful) { "upload: ${it.code}" } }
    }

    private fun get(url: String) = http.newCall(Request.Builder().url(url).build()).execute().use {
        check(it.isSuccessful) { "$url: ${it.code}" }
        JsonParser.parseString(it.body!!.string()).asJsonObject
    }

    /** An ISO base media "ftyp" box followed by an "mdat" box. */
    private val MP4 = byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) +
        "isommp41".toByteArray() + byteArrayOf(0, 0, 0, 8) + "mdat".toByteArray()
}
