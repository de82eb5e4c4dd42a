package wix.com.mediamanager.network.exceptions

/**
 * Thrown when a request is about to be made with no network connection.
 */
class WixNoNetConnection : RuntimeException("No network connection")
