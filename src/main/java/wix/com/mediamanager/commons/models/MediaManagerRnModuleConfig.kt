/*
 * Bundles the media config with the test ID, image and localized string maps.
 */
package wix.com.mediamanager.commons.models

import wix.com.mediamanager.network.WixMediaConfig

data class MediaManagerRnModuleConfig(val config: WixMediaConfig, val testIDs: Map<String, String>, val images: Map<String, String>, val localizedStrings: Map<String, String>)
