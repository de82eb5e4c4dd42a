package wix.com.mediamanager.network

import com.androidnetworking.common.ANRequest.GetRequestBuilder
import wix.com.mediamanager.network.util.WixMultiPartBuilder

/**
 * Builds the requests WixMediaRequestsManager sends.
 */
interface Network {
    fun get(url: String): GetRequestBuilder<out GetRequestBuilder<*>>

    /**
     * A GET to the given route under the base URL.
     */
    fun getRequest(subRoute: String): GetRequestBuilder<out GetRequestBuilder<*>>

    fun uploadRequest(url: String): WixMultiPartBuilder

    fun release()

    fun cancelRequest(tag: Any?)

    val isConnected: Boolean
}
