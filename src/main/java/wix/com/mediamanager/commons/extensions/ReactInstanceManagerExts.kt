/*
 * Gives short accessors from a ReactInstanceManager or ReactContext to the RNMediaManagerModule
 * and to the services it holds, such as the uploader, player, config, downloader and BI manager.
 * Every accessor resolves the module again through the current React context on each call, with no
 * caching. The nullable accessors return null when there is no context or module. Those using !!
 * or a non-null cast throw instead, so callers must ensure the React context is initialised first.
 */
package wix.com.mediamanager.commons.extensions

import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactContext
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.models.MediaManager
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.core.config.AppConfigProvider
import wix.com.mediamanager.core.resource.StringProvider
import wix.com.mediamanager.downloader.models.WixDownloadManager
import wix.com.mediamanager.network.state.NetworkStateProvider
import wix.com.mediamanager.react_module.JsEventPublisher
import wix.com.mediamanager.react_module.MediaManagerReactEventEmitter
import wix.com.mediamanager.react_module.RNMediaManagerModule
import wix.com.mediamanager.upload.services.WixMediaUploader
import wix.com.mediamanager.usecase.media.impl.LoadUserMediaQuotaUseCase
import wix.com.mediamanager.wixmedia.player.WixMediaPlayer

fun <T : NativeModule> ReactInstanceManager.getNativeModule(nativeModuleInterface: Class<T>): T? {
    // Returns null when the React context has not been created yet.
    return currentReactContext?.getNativeModule(nativeModuleInterface)
}

val ReactInstanceManager.rnMediaManagerModule: RNMediaManagerModule?
    @JvmName("getRNMediaManagerModule")
    get() = getNativeModule(RNMediaManagerModule::class.java)

val ReactContext.rnMediaManagerModule: RNMediaManagerModule?
    @JvmName("getRNMediaManagerModule")
    get() = getNativeModule(RNMediaManagerModule::class.java)

val ReactInstanceManager.mediaManagerEventEmitter: MediaManagerReactEventEmitter
    get() = rnMediaManagerModule as MediaManagerReactEventEmitter

val ReactInstanceManager.mediaManagerJsEventPublisher: JsEventPublisher
    get() = rnMediaManagerModule as JsEventPublisher

val ReactInstanceManager.wixMediaPlayer: WixMediaPlayer
    get() = rnMediaManagerModule?.getWixMediaManagerPlayer()!!

val ReactInstanceManager.appConfigProvider: AppConfigProvider
    get() = rnMediaManagerModule?.appConfigProvider!!

val ReactInstanceManager.networkStateProvider: NetworkStateProvider
    get() = rnMediaManagerModule?.networkStateProvider!!

val ReactInstanceManager.wixMediaUploader: WixMediaUploader
    get() = rnMediaManagerModule?.wixMediaUploader()!!

val ReactContext.wixMediaUploader: WixMediaUploader
    get() = rnMediaManagerModule?.wixMediaUploader()!!

val ReactInstanceManager.remoteMediaManagerWithLastConfig: MediaManager?
    get() = rnMediaManagerModule?.getRemoteMediaManagerWithLastConfig()

fun ReactInstanceManager.changeMediaOptions(mediaOptions: MediaOptions) =
    rnMediaManagerModule?.changeMediaOptions(mediaOptions)

val ReactInstanceManager.mediaOptions: MediaOptions
    get() = rnMediaManagerModule!!.mediaOptions

val ReactInstanceManager.loadUserMediaQuotaUseCase: LoadUserMediaQuotaUseCase?
    get() = rnMediaManagerModule!!.loadUserMediaQuotaUseCase

val ReactInstanceManager.stringProvider: StringProvider
    get() = rnMediaManagerModule!!.stringProvider

fun ReactInstanceManager.getMediaManager(device: Boolean = true): MediaManager? =
    if (device) rnMediaManagerModule?.deviceMediaManager else rnMediaManagerModule?.remoteMediaManager

val ReactInstanceManager.wixDownloader: WixDownloadManager
    get() = rnMediaManagerModule!!.wixDownloader


val ReactInstanceManager.biManager: BiManager
    get() = rnMediaManagerModule!!.biManager
