package wix.com.mediamanager.network.exceptions

import wix.com.mediamanager.network.WixMediaConfig

/**
 * Thrown when a bad site token is met while using v3; the message carries the config in use
 */
class BadSiteTokenInV3Exception(wixMediaConfig: WixMediaConfig) : RuntimeException("Bad token when using v3 checkout this config $wixMediaConfig") {
}
