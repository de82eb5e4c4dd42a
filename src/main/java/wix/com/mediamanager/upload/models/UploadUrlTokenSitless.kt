/*
 * Pairs an upload URL with its token, without snake_case key annotations.
 */
package wix.com.mediamanager.upload.models

data class UploadUrlTokenSitless(
    val uploadUrl: String,
    val uploadToken: String
)
