/*
 * Configures the shared AndroidNetworking client with 30-second timeouts and a 25 MiB disk cache,
 * and builds GET and multipart upload requests that attach any WebView cookies stored for their
 * URL. getRequest validates baseUrl and joins a sub-route to it. release and cancelRequest cancel
 * through the same library state, so construction must come before any request.
 */
package wix.com.mediamanager.network

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import android.webkit.CookieManager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest.GetRequestBuilder
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit
import wix.com.mediamanager.network.util.WixMultiPartBuilder
import wix.com.mediamanager.network.util.uploadFileBuilder

class WixNetwork(context: Context, private val baseUrl: String? = null, interceptor: OkHttpClientBuilderInterceptor?) : Network {
    private val requestsCache: Cache = Cache(File(context.cacheDir, "responses"), 25 * 1024 * 1024.toLong())

    init {
        val builder = OkHttpClient()
            .newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .cache(requestsCache)

        // The interceptor's return value is discarded; only the changes it makes to this same
        // builder reach the built client.
        interceptor?.intercept(builder)
        val okHttpClient = builder.build()
        // Initialization targets the library's shared state rather than this instance.
        AndroidNetworking.initialize(context.applicationContext, okHttpClient)
    }

    override fun get(url: String): GetRequestBuilder<out GetRequestBuilder<*>> {

        val cookie = CookieManager.getInstance().getCookie(url)

        // Lets a cached response up to 60 seconds old satisfy this GET.
        val getRequest = AndroidNetworking.get(url).setMaxAgeCacheControl(60, TimeUnit.SECONDS)
        return if (cookie != null) {
            getRequest.addHeaders("Cookie", cookie)
        } else getRequest
    }

    override fun getRequest(subRoute: String): GetRequestBuilder<out GetRequestBuilder<*>> {
        requireValidUrl(baseUrl)
        return get(buildUrlFromSubroute(subRoute))
    }

    override fun uploadRequest(url: String): WixMultiPartBuilder {

        val cookie = CookieManager.getInstance().getCookie(url)

        val uploadFileBuilder = uploadFileBuilder(url)
        // As in get, the Cookie header is set only when CookieManager holds cookies for this URL.
        if (cookie != null) {
            uploadFileBuilder.addHeaders("Cookie", cookie)
        }
        return uploadFileBuilder
    }

    private fun buildUrlFromSubroute(subRoute: String): String {
        var url = "$baseUrl/$subRoute"

        if (subRoute.startsWith("/")) {
            url = "$baseUrl$subRoute"
        }
        return url
    }

    override fun release() {
        // Cancels every in-flight request in the library, not only those started through this
        // instance.
        AndroidNetworking.forceCancelAll()
    }

    override fun cancelRequest(tag: Any?) {
        AndroidNetworking.forceCancel(tag)
    }

    override val isConnected: Boolean get() {
        return true
    }

    class BaseUrlNotValidException(baseUrl: String?) : RuntimeException("The base url is not valid(format) or not set (null) the base url is :$baseUrl")
    interface OkHttpClientBuilderInterceptor {
        fun intercept(builder: OkHttpClient.Builder): OkHttpClient.Builder
    }

    companion object {
        private fun requireValidUrl(url: String?) {
            if (TextUtils.isEmpty(url)) throw BaseUrlNotValidException(url)
            if (url != null && !url.contains("localhost:") && !Patterns.WEB_URL.matcher(url).matches()) {
                throw BaseUrlNotValidException(url)
            }
        }
    }
}
