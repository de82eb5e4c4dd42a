package wix.com.mediamanager.commons.models

import com.google.gson.annotations.SerializedName

/**
 * The JS config as a ReadableNativeMap prints it: { NativeMap: <config json> }.
 */
class NativeMapObj(@SerializedName("NativeMap") val mediaManagerRnModuleConfig: MediaManagerRnModuleConfig)
