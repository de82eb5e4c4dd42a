/*
 * Reads three private fields of an ANRequest by reflection and exposes them as extension
 * functions: the custom media type and the multipart string and file maps. Each public extension
 * hands off to a private helper that looks up the declared field on ANRequest, makes it accessible
 * and casts its value.
 */
package wix.com.mediamanager.network.util

import com.androidnetworking.common.ANRequest
import com.androidnetworking.model.MultipartFileBody
import com.androidnetworking.model.MultipartStringBody
import okhttp3.MediaType

fun ANRequest<*>.getCustomMediaType(): MediaType? {
    return getCustomMediaTypeValue(this)
}

fun ANRequest<*>.getMMultiPartParameterMap(): HashMap<String, MultipartStringBody> {
    return getMultiPartParameterMapValue(this)
}

fun ANRequest<*>.getMMultiPartFileMap(): HashMap<String, List<MultipartFileBody>> {
    return getMultiPartFileMapValue(this)
}

private fun getMultiPartParameterMapValue(request: ANRequest<*>): HashMap<String, MultipartStringBody> {
    // getDeclaredField sees only fields declared on ANRequest itself and throws
    // NoSuchFieldException if the name is absent; the generic cast is unchecked, so a wrong
    // element type shows up only when entries are read.
    val field = ANRequest::class.java.getDeclaredField("mMultiPartParameterMap")
    field.isAccessible = true
    @Suppress("UNCHECKED_CAST")
    return field.get(request)
            as HashMap<String, MultipartStringBody>
}

private fun getMultiPartFileMapValue(request: ANRequest<*>): HashMap<String, List<MultipartFileBody>> {
    val field = ANRequest::class.java.getDeclaredField("mMultiPartFileMap")
    field.isAccessible = true
    @Suppress("UNCHECKED_CAST")
    return field.get(request)
            as HashMap<String, List<MultipartFileBody>>
}

private fun getCustomMediaTypeValue(request: ANRequest<*>): MediaType? {
    val field = ANRequest::class.java.getDeclaredField("customMediaType")
    field.isAccessible = true
    // The as? cast turns a null field into null instead of throwing.
    return field.get(request) as? MediaType
}
