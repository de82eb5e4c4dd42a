/*
 * Builds the multipart upload body itself so that content Uri parts can be sent alongside the
 * library's usual string and file parts. The override first tries to assemble the body from the
 * request's private maps, read by reflection, plus the extra WixPartContent list. If any step
 * throws, it prints the stack trace and falls back to the parent implementation.
 */
package wix.com.mediamanager.network.util

import com.androidnetworking.common.ANRequest
import com.androidnetworking.utils.Utils
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URLEncoder

class WixANRequest(
    builder: ANRequest.MultiPartBuilder<out ANRequest.MultiPartBuilder<*>>, private val partsContent: List<WixPartContent>?
) :
    ANRequest<WixANRequest>(builder) {

    override fun getMultiPartRequestBody(): RequestBody {
        return getMultiPartRequestBodyViaReflection() ?: super.getMultiPartRequestBody()
    }

    private fun getMultiPartRequestBodyViaReflection(): MultipartBody? {
        val builder = MultipartBody.Builder()
        try {
            // Defaults to multipart/form-data when no custom media type was set on the builder.
            builder.setType(getCustomMediaType() ?: MultipartBody.FORM)

            for ((key, value) in getMMultiPartParameterMap()) {
                builder.addPart(
                    headersOf("Content-Disposition", "form-data; name=\"$key\""),
                    value.value.toRequestBody(value.contentType?.toMediaTypeOrNull())
                )
            }

            for ((key, fileGroup) in getMMultiPartFileMap()) {
                for (filePart in fileGroup) {
                    // URLEncoder turns spaces into plus signs, and the replace then makes them
                    // %20, so "my photo.jpg" goes into the header as "my%20photo.jpg".
                    var fileName = URLEncoder.encode(filePart.file.name, "UTF-8")
                    fileName = fileName.replace("+", "%20")
                    // An explicit content type on the part wins; otherwise the type is guessed
                    // from the encoded file name's extension.
                    val contentType = if (filePart.contentType != null) filePart.contentType.toMediaTypeOrNull()
                        else Utils.getMimeType(fileName).toMediaTypeOrNull()
                    val fileBody = RequestBody.create(contentType, filePart.file)
                    builder.addPart(
                        headersOf(
                            "Content-Disposition",
                            "form-data; name=\"$key\"; filename=\"$fileName\""
                        ), fileBody
                    )
                }
            }

            partsContent?.let {
                for (partContent in it) {
                    var fileName = URLEncoder.encode(partContent.filename, "UTF-8")
                    fileName = fileName.replace("+", "%20")
                    // This body only keeps the Uri and resolver, and the stream is opened when
                    // OkHttp writes the request, so the Uri must still be readable at that point.
                    val fileBody =
                        WixContentPartRequestBody(
                            partContent.uri,
                            partContent.context.contentResolver
                        )
                    builder.addPart(
                        headersOf(
                            "Content-Disposition",
                            "form-data; name=\"${partContent.key}\"; filename=\"$fileName\""
                        ), fileBody
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return builder.build()
    }
}
