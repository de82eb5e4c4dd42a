/*
 * Exception whose code and description map from JSON error_code and error_description.
 */
package wix.com.mediamanager.network.exceptions

import com.google.gson.annotations.SerializedName

data class MediaQuotaNotCalculatedYetException(@SerializedName("error_code") val code: Int, @SerializedName("error_description") val description: String) : RuntimeException()
