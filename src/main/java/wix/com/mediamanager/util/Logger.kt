/*
 * Forwards to the commons log function; by default a message is logged as not an error, under the
 * default tag.
 */
package wix.com.mediamanager.util

import wix.com.mediamanager.commons.DEFAULT_LOG_TAG

object Logger {
    fun log(message: String, isError: Boolean = false, tag: String = DEFAULT_LOG_TAG) =
        wix.com.mediamanager.commons.log(message, isError, tag)
}
