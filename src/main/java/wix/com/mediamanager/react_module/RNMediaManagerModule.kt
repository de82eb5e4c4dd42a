/*
 * Bridges a React Native app to the native media manager: it parses the JS config, builds the
 * remote media stack and the upload pipeline, and exposes editing, file picking, upload control
 * and event emission to JS. The bridge's `initialize` must run before `initializeConfig`.
 * `initialize` builds the Room database and the JS event emitter. `initializeConfig` then builds
 * the network, the request manager, the remote albums loader, the remote `MediaManager` and, on
 * its first call, the uploader, which needs that database. The uploader reports through a callback
 * whose events are posted to a main-looper handler, which starts, updates and stops a bound upload
 * service; `isServiceBound` tracks that service. One mutable `mediaOptions` object is shared with
 * the editor, a use case and the remote loader, and `changeMediaOptions` swaps it in all of them.
 * Activity results go either to the pending file-selection promise or to the media editor.
 */
package wix.com.mediamanager.react_module

import android.app.Activity
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.OpenableColumns

import androidx.appcompat.app.AppCompatActivity
import androidx.room.Room

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.exoplayer2.ExoPlayerFactory
import com.reactnativenavigation.NavigationApplication

import io.reactivex.rxjava3.plugins.RxJavaPlugins

import kotlinx.coroutines.Job

import wix.com.mediamanager.bi.WixBiManager
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.runOnIOThread
import wix.com.mediamanager.commons.runOnUiThread
import wix.com.mediamanager.commons.WixGsonParser
import wix.com.mediamanager.commons.extensions.grantPermissions
import wix.com.mediamanager.commons.extensions.toWritableArray
import wix.com.mediamanager.commons.extensions.toWritableMap
import wix.com.mediamanager.commons.models.DeviceAlbumsLoader
import wix.com.mediamanager.commons.models.MediaManager
import wix.com.mediamanager.commons.models.MediaManagerRnModuleConfig
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.commons.models.MediaThumbCreator
import wix.com.mediamanager.commons.models.NativeMapObj
import wix.com.mediamanager.commons.models.RemoteAlbumsLoader
import wix.com.mediamanager.commons.permissions.RNPermissionsModule
import wix.com.mediamanager.commons.views.WixMediaManagerCameraPermissionDialog
import wix.com.mediamanager.commons.views.WixMediaManagerPermissionDialog
import wix.com.mediamanager.core.config.AppConfigProvider
import wix.com.mediamanager.core.config.AppConfigProviderImpl
import wix.com.mediamanager.core.resource.StringProviderImpl
import wix.com.mediamanager.core.scheduler.RxSchedulerProvider
import wix.com.mediamanager.downloader.models.AndroidDownloader
import wix.com.mediamanager.downloader.models.WixDownloadManager
import wix.com.mediamanager.imagedit.WixMediaEditor
import wix.com.mediamanager.mediaitem.roomdb.MIGRATION_10_11
import wix.com.mediamanager.mediaitem.roomdb.MIGRATION_11_12
import wix.com.mediamanager.mediaitem.roomdb.MIGRATION_3_4
import wix.com.mediamanager.mediaitem.roomdb.MIGRATION_4_5
import wix.com.mediamanager.mediaitem.roomdb.MIGRATION_5_6
import wix.com.mediamanager.mediaitem.roomdb.MIGRATION_6_7
import wix.com.mediamanager.mediaitem.roomdb.MIGRATION_7_8
import wix.com.mediamanager.mediaitem.roomdb.MIGRATION_8_9
import wix.com.mediamanager.mediaitem.roomdb.MIGRATION_9_10
import wix.com.mediamanager.mediaitem.roomdb.MediaMangerDb
import wix.com.mediamanager.migration.models.MigrationStatusManager
import wix.com.mediamanager.network.WixMediaRequestsManager
import wix.com.mediamanager.network.WixNetwork
import wix.com.mediamanager.network.state.AndroidNetworkStateProvider
import wix.com.mediamanager.network.state.NetworkStateProvider
import wix.com.mediamanager.premium.PremiumComponentCreator
import wix.com.mediamanager.react_module.externalcomponents.creators.AlbumContentComponentCreator
import wix.com.mediamanager.react_module.externalcomponents.creators.MediaPickerComponentCreator
import wix.com.mediamanager.react_module.externalcomponents.creators.MediaSelectionPreviewCompCreator
import wix.com.mediamanager.react_module.externalcomponents.creators.WixCameraCompCreator
import wix.com.mediamanager.react_module.externalcomponents.creators.WixMediaCompCreator
import wix.com.mediamanager.react_module.externalcomponents.creators.WixMediaPreviewCompCreator
import wix.com.mediamanager.upload.models.WixMediaUploadTask
import wix.com.mediamanager.upload.services.MediaFileUploaderCallback
import wix.com.mediamanager.upload.services.UploadServiceBinder
import wix.com.mediamanager.upload.services.WixMediaUploadService
import wix.com.mediamanager.upload.services.WixMediaUploader
import wix.com.mediamanager.usecase.media.impl.GetCurrentBusinessIdUseCase
import wix.com.mediamanager.usecase.media.impl.LoadNotCompletedUploadsUseCase
import wix.com.mediamanager.usecase.media.impl.LoadUserMediaQuotaUseCase
import wix.com.mediamanager.usecase.media.impl.RemoveNonExistsFilesUseCase
import wix.com.mediamanager.usecase.media.impl.SendUploadSuccessToBiUseCase
import wix.com.mediamanager.usecase.network.NetworkUseCase.WaitOnlineAsync
import wix.com.mediamanager.usecase.network.impl.IsOnlineUseCase
import wix.com.mediamanager.usecase.network.impl.UploadStateForErrorUseCase
import wix.com.mediamanager.usecase.network.impl.WaitOnlineAsyncUseCase
import wix.com.mediamanager.util.getUploadToken
import wix.com.mediamanager.util.getUploadUrl
import wix.com.mediamanager.util.isAllowMultipleSelection
import wix.com.mediamanager.util.isNotUploadedYet
import wix.com.mediamanager.util.Logger
import wix.com.mediamanager.util.PhotoEditorLicenseManager
import wix.com.mediamanager.util.saveimage.SaveImageTask
import wix.com.mediamanager.util.param.checkAreParamsNullOnlyOrNotNullOnly
import wix.com.mediamanager.videocompression.OriginVideoScale
import wix.com.mediamanager.videocompression.P1280x720VideoScale
import wix.com.mediamanager.videocompression.P1920x1080VideoScale
import wix.com.mediamanager.videocompression.P3840x2160VideoScale
import wix.com.mediamanager.videocompression.P640x480VideoScale
import wix.com.mediamanager.videocompression.P960x540VideoScale
import wix.com.mediamanager.videocompression.VideoScaleFactor
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem
import wix.com.mediamanager.wixmedia.player.WixMediaPlayer

/**
 * Implements the activity and lifecycle listener interfaces so picker and editor results and host
 * resume, pause and destroy reach this module, which registers itself for both in `init`.
 */
@ReactModule(name = RNMediaManagerModule.NAME)
class RNMediaManagerModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), ActivityEventListener, MediaManagerReactEventEmitter,
    JsEventPublisher, LifecycleEventListener, MediaManagerEventEmitter {

    /**
     * The three camera-mode keys are exported by `getConstants` with the values 0 (both), 1 (photo
     * only) and 2 (video only).
     */
    companion object {
        const val NAME = "RNMediaManager"
        const val KEY_CAMERA_MODE_PHOTO_ONLY = "cameraModePhotoOnly"
        const val KEY_CAMERA_MODE_VIDEO_ONLY = "cameraModeVideoOnly"
        const val KEY_CAMERA_MODE_BOTH = "cameraModePhotoAndVideo"
    }

    /**
     * Request code for the system file picker; `onActivityResult` routes results with this code to
     * `filesSelectionPromise` and hands every other code to the media editor.
     */
    private val RC_SELECT_FILES = 10491
    /**
     * Holds at most one pending selection; a new `selectFiles` call replaces it, and
     * `onActivityResult` clears it before settling so a repeated result is ignored.
     */
    var filesSelectionPromise: Promise? = null
    /**
     * Set to true as soon as a start is requested, not when the connection arrives, so repeated
     * uploader callbacks start the service only once; cleared on stop or on disconnect.
     */
    private var isServiceBound = false
    /**
     * Assigned in `initialize`; reading it earlier, for example through the uploader, throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var mediaManagerDb: MediaMangerDb
    /**
     * Assigned only by `initializeConfig`; `initRemoteWixMedia` reads its base URLs.
     */
    private lateinit var moduleConfig: MediaManagerRnModuleConfig

    /**
     * Shared mutable options; to keep the editor, the business-id use case and the remote loader
     * in step, replace it only through `changeMediaOptions`.
     */
    var mediaOptions = MediaOptions.DEFAULT_OPTIONS
    /**
     * Read only when `initRemoteWixMedia` builds `WixNetwork`, so it must be set before
     * `initializeConfig` to have any effect.
     */
    private var okHttpClientBuilderInterceptor: WixNetwork.OkHttpClientBuilderInterceptor? = null

    /**
     * Fetched in `initialize` and fetched again on each host resume; `sendEvent` dereferences it
     * with `!!`, so emitting before `initialize` throws.
     */
    private var rctDeviceEventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter? = null
    private var remoteAlbumsLoader: RemoteAlbumsLoader? = null
    /**
     * Null until the first `initializeConfig`; each later config call replaces it with a manager
     * over a newly built loader.
     */
    private var lastRemoteMediaManager: MediaManager? = null
    private var remoteWixMediaRequestsManager: WixMediaRequestsManager? = null
    var videoScaleFactor: VideoScaleFactor? = null
    private var wixMediaManagerPlayer: WixMediaPlayer? = null
    private var wixMediaUploadService: WixMediaUploadService? = null
    /**
     * Created once by `wixMediaUploader()` and then kept for the module's lifetime, even across
     * later `initializeConfig` calls.
     */
    internal var wixMediaUploader: WixMediaUploader? = null
    private lateinit var wixNetwork: WixNetwork

    /**
     * Every service start, stop and service UI update goes through this main-looper handler, so
     * `isServiceBound` and `wixMediaUploadService` are only changed on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Receives upload lifecycle events from the uploader, which may call it off the main thread;
     * each event that touches the service is posted to `handler`.
     */
    private val mediaFileUploadCallback = object : MediaFileUploaderCallback {
        override fun onNewUploadStarted() {
            Logger.log(message = "onNewUploadStarted()")
            // A new upload starts the service in normal mode; if it is already bound, nothing
            // happens.
            handler.post { startAndBindUploadService(false) }
        }

        override fun onStartWithFailedUploads() {
            Logger.log(message = "onStartWithFailedUploads()")
            // Starts the service with its error flag set, for a queue that begins with failed
            // uploads.
            handler.post { startAndBindUploadService(true) }
        }

        override fun onUploadingProgress(progress: Int) {
            Logger.log(message = "onUploadingProgress() $progress")
            // Progress is dropped while `wixMediaUploadService` is null, that is, between the
            // start request and `onServiceConnected`.
            handler.post { wixMediaUploadService?.updateProgress(newProgress = progress) }
        }

        override fun onFileUploadPending(uploadTask: WixMediaUploadTask?) {
            // A pending upload is only logged here; it does not start the service.
            Logger.log(message = "onFileUploadPending() - ${uploadTask?.uploadId}")
        }

        override fun onFileUploadFailed(uploadTask: WixMediaUploadTask?) {
            Logger.log(message = "onFileUploadFailed() - ${uploadTask?.uploadId}")
            handler.post {
                wixMediaUploadService?.handleErrorUploadingState()
            }
        }

        // Unbinds first, then asks the service to finish its display 100 ms later. A normal unbind
        // does not trigger `onServiceDisconnected` on Android, so `wixMediaUploadService` still
        // points at the instance when the delayed call runs.
        override fun onUploadQueueIsEmpty() {
            Logger.log(message = "onUploadQueueIsEmpty()")
            handler.post {
                Logger.log(message = "SERVICE - start service stopping ${System.currentTimeMillis()}")
                stopAndUnbindUploadService()
                handler.postDelayed({
                    wixMediaUploadService?.finishUpdating()
                }, 100)
            }
        }
    }

    /**
     * Bound by `startAndBindUploadService`; it receives the service instance through its binder.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder of any other type leaves the service null, but the module is still marked
            // as bound.
            wixMediaUploadService = (service as? UploadServiceBinder)?.service
            // Gives the service a retry action built with this module, so a retry from the service
            // can lead back to `handleRetryClickedFromNotification`.
            wixMediaUploadService?.retryUploadFromServiceCallback = RetryClickedAction(this@RNMediaManagerModule)
            isServiceBound = true
            log(
                message = "service connected",
                tag = "WixUploadService"
            )
        }

        // Android calls this only when the connection is lost unexpectedly, so both fields are
        // reset here as well as in `stopAndUnbindUploadService`.
        override fun onServiceDisconnected(name: ComponentName?) {
            wixMediaUploadService = null
            isServiceBound = false
            log(
                message = "service disconnected",
                tag = "WixUploadService"
            )
            Logger.log(
                message = "SERVICE - service disconnected ${System.currentTimeMillis()}",
                tag = "WixUploadService"
            )
        }
    }

    /**
     * Its broadcast receiver is registered on host resume and unregistered on host pause.
     */
    private val androidDownloader = AndroidDownloader(reactContext)
    val wixDownloader = WixDownloadManager(androidDownloader)

    /**
     * Reads the session id on every call, so BI events follow whatever options
     * `changeMediaOptions` has installed since.
     */
    private val sessionIdProvider = object : WixBiManager.SessionIdProvider {
        override fun provideSessionId(): String {
            return mediaOptions.sessionId
        }
    }

    val biManager: WixBiManager = WixBiManager(this, sessionIdProvider)
    /**
     * Captures the initial options; `changeMediaOptions` assigns it each replacement.
     */
    private val wixMediaEditor = WixMediaEditor(mediaOptions, reactContext)

    val appConfigProvider: AppConfigProvider = AppConfigProviderImpl()
    val networkStateProvider: NetworkStateProvider =
        AndroidNetworkStateProvider(context = reactContext)
    private val waitOnlineAsyncUseCase: WaitOnlineAsync =
        WaitOnlineAsyncUseCase(IsOnlineUseCase(context = reactContext), appConfigProvider)
    /**
     * Holds its own options reference, which `changeMediaOptions` overwrites on each swap.
     */
    private val getCurrentBusinessIdUseCase = GetCurrentBusinessIdUseCase(mediaOptions)
    /**
     * Lazy because `mediaManagerDb` is `lateinit`; its first access comes from
     * `wixMediaUploader()`, after `initialize` has built the database.
     */
    private val loadNotCompletedUploadsUseCase: LoadNotCompletedUploadsUseCase by lazy {
        LoadNotCompletedUploadsUseCase(
            mediaThumbedItemDao = mediaManagerDb.mediaThumbedItemDao(),
            appConfigProvider = appConfigProvider,
            uploadStateForErrorUseCase = UploadStateForErrorUseCase(networkStateProvider),
            sendUploadSuccessToBiUseCase = SendUploadSuccessToBiUseCase(rnModuleEventsEmitter = this),
            removeNonExistsFilesUseCase = RemoveNonExistsFilesUseCase(
                mediaThumbedItemDao = mediaManagerDb.mediaThumbedItemDao()
            )
        )
    }

    private val schedulerProvider = RxSchedulerProvider()
    /**
     * Lazy, and `remoteWixMediaRequestsManager` is null until `initializeConfig`; once created it
     * stays bound to the request manager that existed at first access.
     */
    val loadUserMediaQuotaUseCase: LoadUserMediaQuotaUseCase by lazy {
        LoadUserMediaQuotaUseCase(remoteWixMediaRequestsManager!!, schedulerProvider)
    }

    val stringProvider = StringProviderImpl()

    /**
     * Started in `init` and cancelled in `onHostDestroy`.
     */
    private var fontLoadJob: Job? = null

    /**
     * A set, so subscribing the same observer twice has no effect; events go to every subscribed
     * observer.
     */
    private val jsEventsObservers = mutableSetOf<JsEventObserver>()
    val deviceMediaManager = MediaManager(DeviceAlbumsLoader(reactContext))
    val migrationStatusManager = MigrationStatusManager(
        context = reactContext
    )

    /**
     * Runs at construction, before the bridge calls `initialize`. It registers the listeners and
     * the native components, starts font loading on the IO thread, and installs a process-wide
     * RxJava error handler that only prints stack traces and replaces any handler set before.
     */
    init {
        reactContext.addActivityEventListener(this)
        reactContext.addLifecycleEventListener(this)
        // Casts the application to `NavigationApplication`; any other application class throws
        // `ClassCastException` here.
        registerNativeComponents(reactApplicationContext.applicationContext as NavigationApplication)
        fontLoadJob = runOnIOThread(
            task = InitFontsAction(
                reactContext = reactContext
            )
        )
        RxJavaPlugins.setErrorHandler { throwable: Throwable ->
            throwable.printStackTrace()
        }
    }

    /**
     * Creates the player and its ExoPlayer instance on first use; `onHostDestroy` goes through
     * this getter, so it creates a player if none exists before releasing it.
     */
    fun getWixMediaManagerPlayer(): WixMediaPlayer? {
        if (wixMediaManagerPlayer == null) {
            wixMediaManagerPlayer = WixMediaPlayer(
                reactApplicationContext,
                ExoPlayerFactory.newSimpleInstance(reactApplicationContext)
            )
        }
        return wixMediaManagerPlayer
    }

    fun setWixMediaManagerPlayer(player: WixMediaPlayer?) {
        wixMediaManagerPlayer = player
    }

    /**
     * Returns null before the first `initializeConfig`, where `remoteMediaManager` below would
     * throw.
     */
    fun getRemoteMediaManagerWithLastConfig(): MediaManager? {
        return lastRemoteMediaManager
    }

    val remoteMediaManager: MediaManager
        get() = lastRemoteMediaManager!!

    /**
     * Converts the JS map to JSON through `toString` and parses it with Gson into `NativeMapObj`.
     * It resets the site tokens, initializes strings, images and test ids, then rebuilds the
     * remote stack. It needs `initialize` to have run first, because building the uploader reads
     * `mediaManagerDb`.
     */
    @ReactMethod
    fun initializeConfig(config: ReadableMap?, promise: Promise?) {
        moduleConfig = WixGsonParser.gson.fromJson(config?.toString(), NativeMapObj::class.java).mediaManagerRnModuleConfig
        moduleConfig.config.checkForLocalhostAndChangeIt()
        // Each config call starts from an empty site-token map, whatever the JS config contained.
        moduleConfig.config.siteToken = mutableMapOf()
        WixStrings.init(moduleConfig)
        WixImages.init(context = reactApplicationContext, moduleConfig = moduleConfig)
        WixTestIds.init(moduleConfig)
        // Must follow the `moduleConfig` assignment, since it reads the base URLs from it.
        initRemoteWixMedia()
        promise?.resolve(null)
    }

    /**
     * Matches exact heights only. For example, 720 gives `P1280x720VideoScale`, while 1000 or 1440
     * fall through to `OriginVideoScale` with no rounding to the nearest size.
     */
    fun updateVideoScaleFactor(actualDeviceHeight: Int) {
        this.videoScaleFactor = when (actualDeviceHeight) {
            480 -> P640x480VideoScale
            540 -> P960x540VideoScale
            720 -> P1280x720VideoScale
            1080 -> P1920x1080VideoScale
            2160 -> P3840x2160VideoScale
            else -> OriginVideoScale
        }
    }

    /**
     * Invalid params or a null promise return without settling anything. Otherwise, on the UI
     * thread, it either asks for storage permission, with `EditMediaAction` as the continuation,
     * or edits straight away when permission is already granted.
     */
    @ReactMethod
    fun editMedia(params: ReadableMap?, promise: Promise?) {
        if (!editMediaParamsValid(params, promise)) {
            return
        }
        runOnUiThread {
            // The `!!` on params and promise hold because `editMediaParamsValid` has already
            // checked both.
            if (!RNPermissionsModule.isPermissionsGranted(
                    RNPermissionsModule.PermissionKeys.storagePermission,
                    reactApplicationContext
                )
            ) {
                (reactApplicationContext ?: return@runOnUiThread).grantPermissions(
                    RNPermissionsModule.PermissionKeys.storagePermission,
                    EditMediaAction(this, params!!, promise!!),
                    StoragePermissionDeniedAction(promise)
                )
            } else {
                makeEditMedia(params, promise)
            }
        }
    }

    @ReactMethod
    fun saveImageURLToCameraRoll(imageURL: String?, promise: Promise?) {
        // Delegates the download and save to `SaveImageTask`, which receives the promise to
        // settle.
        SaveImageTask(imageURL, reactApplicationContext, promise, true).execute()
    }

    /**
     * Casts `currentActivity`, so it throws when no `AppCompatActivity` is in front; the promise
     * resolves as soon as the dialog is shown, not when it is dismissed.
     */
    @ReactMethod
    fun showMissedPermissionDialog(promise: Promise) {
        (currentActivity as AppCompatActivity).run {
            WixMediaManagerPermissionDialog.showDialog(this)
        }
        promise.resolve(null)
    }

    /**
     * Same pattern as `showMissedPermissionDialog`, but with the camera-permission dialog.
     */
    @ReactMethod
    fun showMissedCameraPermissionDialog(promise: Promise) {
        (currentActivity as AppCompatActivity).run {
            WixMediaManagerCameraPermissionDialog.showDialog(this)
        }
        promise.resolve(null)
    }

    /**
     * Returns the not-yet-uploaded tasks as maps. With both ids the tasks must match both; with
     * one id they are filtered by that id; with neither, only siteless tasks are kept. For
     * example, `businessId="b"` and `folderId=" "` filter by business only.
     */
    @ReactMethod
    fun provideUploadsList(
        businessId: String?, folderId: String?, promise: Promise?
    ) {
        // A null promise ends the call with no reply; a missing uploader rejects, because
        // `initializeConfig` has not built it yet.
        if (promise == null) {
            return
        } else if (wixMediaUploader == null) {
            promise.reject(NullPointerException("wixMediaUploader is not initialized yet!"))
            return
        }
        // Blank strings such as `" "` count as absent, the same as null.
        val isBusinessIdNotNullNorBlank = !businessId.isNullOrBlank()
        val isFolderIdNotNullNorBlank = !folderId.isNullOrBlank()
        val filteredUploadsList: List<WixMediaUploadTask> = when {
            isBusinessIdNotNullNorBlank && isFolderIdNotNullNorBlank -> wixMediaUploader?.getAllUploads()?.filter {
                it.mediaThumbedItem.folderId == folderId && it.mediaThumbedItem.businessId == businessId
            }
            isFolderIdNotNullNorBlank -> wixMediaUploader?.getAllUploads()
                ?.filter { it.mediaThumbedItem.folderId == folderId }
            isBusinessIdNotNullNorBlank -> wixMediaUploader?.getAllUploads()
                ?.filter { it.mediaThumbedItem.businessId == businessId }
            else -> wixMediaUploader?.getAllUploads()
                ?.filter { it.siteless }
        }?.filter {
            it.mediaThumbedItem.isNotUploadedYet()
        } ?: emptyList()
        promise.resolve(filteredUploadsList.map {
            it.mediaThumbedItem.toMap()
        }.toWritableArray())
    }

    /**
     * Sets the static base URLs on `RemoteMediaThumbedItem`, which every item reads. It then
     * builds the network, request manager, loader and media manager in dependency order, each from
     * the one before it.
     */
    private fun initRemoteWixMedia() {
        RemoteMediaThumbedItem.WIX_STATIC_BASE = moduleConfig.config.fileOtherBaseURL
        RemoteMediaThumbedItem.WIX_VIDEO_BASE = moduleConfig.config.fileVideoBaseURL
        wixNetwork = WixNetwork(
            reactApplicationContext, moduleConfig.config.wixMediaBaseURL, okHttpClientBuilderInterceptor
        )
        remoteWixMediaRequestsManager = WixMediaRequestsManager(
            reactApplicationContext, wixNetwork, moduleConfig.config, biManager
        ).apply {
            // The request manager shares this module's migration status manager rather than
            // creating its own.
            this.migrationStatusManager = this@RNMediaManagerModule.migrationStatusManager
        }
        // The new loader gets the current options; later swaps reach it through
        // `changeMediaOptions`.
        remoteAlbumsLoader = RemoteAlbumsLoader(remoteWixMediaRequestsManager!!).apply { setMediaOptions(mediaOptions) }
        lastRemoteMediaManager = MediaManager(remoteAlbumsLoader!!)
        // Called for its side effect: it creates the uploader only on the first config and returns
        // the existing one afterwards.
        wixMediaUploader()
    }

    /**
     * The presence of `MediaManager.MediaPicker` is the guard, so a second module instance on the
     * same application does not register all seven components again.
     */
    private fun registerNativeComponents(application: NavigationApplication) {
        if (!application.externalComponents.containsKey("MediaManager.MediaPicker")) {
            application.registerExternalComponent("MediaManager.MediaPicker", MediaPickerComponentCreator())
            application.registerExternalComponent("MediaManager.MediaPicker.ItemPicker", AlbumContentComponentCreator())
            application.registerExternalComponent("MediaManager.SelectionPreview", MediaSelectionPreviewCompCreator())
            application.registerExternalComponent("MediaManager.WixCamera", WixCameraCompCreator())
            application.registerExternalComponent("MediaManager.WixMedia", WixMediaCompCreator())
            application.registerExternalComponent("MediaManager.WixMediaPreview", WixMediaPreviewCompCreator())
            application.registerExternalComponent("MediaManager.Premium", PremiumComponentCreator())
        }
    }

    /**
     * Called by the bridge after construction; it fetches the JS event emitter and builds the
     * uploads database that `initializeConfig` relies on.
     */
    override fun initialize() {
        super.initialize()
        rctDeviceEventEmitter =
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        initMediaManagerUploadsDB()
    }

    /**
     * Opens `media-manager-db` with a migration chain from schema 3 up to 12. Where no path
     * exists, for example from a version below 3, `fallbackToDestructiveMigration` drops and
     * recreates the tables, losing the stored upload rows.
     */
    private fun initMediaManagerUploadsDB() {
        mediaManagerDb = Room.databaseBuilder(
            reactApplicationContext,
            MediaMangerDb::class.java, "media-manager-db"
        ).addMigrations(
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7,
            MIGRATION_7_8,
            MIGRATION_8_9,
            MIGRATION_9_10,
            MIGRATION_10_11,
            MIGRATION_11_12
        ).fallbackToDestructiveMigration().build()
    }

    /**
     * Lazy singleton that needs both `initializeConfig` (for the request manager, else `!!`
     * throws) and `initialize` (for the DAO).
     */
    fun wixMediaUploader(): WixMediaUploader {
        if (wixMediaUploader == null) {
            wixMediaUploader = WixMediaUploader(
                remoteWixMediaRequestsManager!!, mediaManagerDb.mediaThumbedItemDao(), biManager, this,
                appConfigProvider, networkStateProvider, waitOnlineAsyncUseCase,
                loadNotCompletedUploadsUseCase, mediaFileUploaderCallback = mediaFileUploadCallback
            )
        }
        return wixMediaUploader!!
    }

    /**
     * Posted to the main looper. When the network is connected it retries the failed uploads;
     * otherwise it puts the service back into its error state. `wixNetwork` is `lateinit`, so this
     * throws if no config was ever loaded.
     */
    internal fun handleRetryClickedFromNotification() {
        handler.post {
            if (wixNetwork.isConnected) {
                wixMediaUploader?.retryFailedUploads()
            } else {
                wixMediaUploadService?.handleErrorUploadingState()
            }
        }
    }

    /**
     * Merges incoming options with the current ones. A `dominantColor` of 0 means "not set": new
     * options with 0 keep the current color, such as 0xFF112233. Video quality and the tip flag
     * always come from the current options, because JS sets them through their own setters.
     */
    fun changeMediaOptions(mediaOptions: MediaOptions) {
        val wasDominantColorSet = mediaOptions.dominantColor != 0
        if (!wasDominantColorSet) {
            mediaOptions.dominantColor = this.mediaOptions.dominantColor
        }

        mediaOptions.defaultVideoQuality = this.mediaOptions.defaultVideoQuality
        mediaOptions.selectVideoQualityTipShown = this.mediaOptions.selectVideoQualityTipShown

        this.mediaOptions = mediaOptions
        // This use case and the editor keep their own reference to the options, so they must be
        // swapped too.
        this.getCurrentBusinessIdUseCase.mediaOptions = mediaOptions
        this.wixMediaEditor.mediaOptions = mediaOptions
        // The loader is null before the first `initializeConfig`; `initRemoteWixMedia` then passes
        // it whatever options are current.
        this.remoteAlbumsLoader?.setMediaOptions(mediaOptions)
    }

    override fun subscribeJsEventsObserver(jsEventObserver: JsEventObserver) {
        jsEventsObservers.add(jsEventObserver)
    }

    override fun unsubscribeJsEventsObserver(jsEventObserver: JsEventObserver) {
        jsEventsObservers.remove(jsEventObserver)
    }

    /**
     * Casts to the concrete provider, which holds only while `appConfigProvider` is the
     * `AppConfigProviderImpl` built above.
     */
    @ReactMethod
    fun updateExperimentsList(experiments: ReadableMap) {
        (appConfigProvider as AppConfigProviderImpl).updateExperiments(experiments.toHashMap())

    }

    /**
     * Returns true only when queueing the URI threw and the promise was rejected, and false
     * otherwise. `uploadId` wins over `uri`: with both keys present, `uri` is never read. For
     * example, `{uri:"/a.jpg", imageResize:1600}` queues `/a.jpg` and edits the queued task.
     */
    internal suspend fun makeEditMedia(params: ReadableMap?, promise: Promise?): Boolean {
        val uploadId = if (params != null && params.hasKey("uploadId")) {
            params.getString("uploadId")
        } else {
            null
        }
        val uri = if (uploadId == null && params != null) {
            params.getString("uri")
        } else {
            null
        }
        // `imageResize` is guaranteed by `editMediaParamsValid` on the `editMedia` path.
        val maxLongEdge = params!!.getInt("imageResize")
        // A `businessId` key replaces the options with a copy, which `changeMediaOptions` then
        // shares with the editor and the use case.
        if (params.hasKey("businessId")) {
            changeMediaOptions(
                this.mediaOptions.copy(
                    businessId = params.getString("businessId")!!
                )
            )
        }
        // Set after the optional swap, so the size lands on the options object the editor now
        // holds.
        this.mediaOptions.maxLongEdgeSize = maxLongEdge
        val externalUploadId = try {
            checkForUriEditAndQueue(uploadId, uri, this.mediaOptions.businessId)
        } catch (e: Exception) {
            promise?.reject(e)
            return true
        }
        // An id with no queued upload behind it, or no uploader yet, rejects the promise.
        externalUploadId?.let {
            wixMediaUploader?.getQueuedUploadByExternalId(it)?.let { uploadTask ->
                makeEditOnQueuedUpload(uploadTask, promise, uploadTask.uploadId.toString())
            }
        } ?: promise?.reject(NoSuchElementException("no queued upload with id $externalUploadId"))
        return false
    }

    /**
     * Without a URI it passes `uploadId` through unchanged. With one, it builds an item from the
     * path, stamps the business id (empty when null), queues it and returns the new external id.
     * If there is no uploader or no result, it falls back to `uploadId`, which is null on this
     * path.
     */
    private suspend fun checkForUriEditAndQueue(uploadId: String?, uri: String?, businessId: String?): String? {
        return if (uri == null) {
            uploadId
        } else {
            val mediaItem = MediaThumbCreator.fromPath(uri)
            mediaItem.businessId = businessId.orEmpty()
            log(message = "checkForUriEditAndQueue $mediaItem", tag = "xxxxxx")
            wixMediaUploader?.queueForUpload(mediaThumbedItem = mediaItem)?.externalUploadId
                ?: uploadId
        }
    }

    /**
     * Valid when there is an `uploadId` or a `uri`, plus `imageResize` and a promise. For example,
     * `{uri, imageResize}` passes, while `{uploadId}` alone fails.
     */
    private fun editMediaParamsValid(params: ReadableMap?, promise: Promise?): Boolean {
        return (((params?.hasKey("uploadId") == true) || (params?.hasKey("uri") == true))
                && params!!.hasKey("imageResize") && promise != null)
    }

    private fun makeEditOnQueuedUpload(uploadTask: WixMediaUploadTask, promise: Promise?, uploadId: String) {
        wixMediaEditor.edit(
            Uri.fromFile(uploadTask.mediaThumbedItem.asFile()).toString(), currentActivity,
            MediaEditResultListener(uploadTask, this, promise!!)
        )
    }

    /**
     * A cancelled edit still resolves, rather than rejects, with `isCanceled: true`.
     */
    internal fun resolveMediaEditCanceled(promise: Promise?) {
        promise?.resolve(mapOf("isCanceled" to true).toWritableMap())
    }

    /**
     * On success, the edited task's map is nested under `editedMedia`, with `isCanceled: false`.
     */
    internal fun resolveMediaEditSuccess(promise: Promise?, uploadTask: WixMediaUploadTask) {
        promise?.resolve(
            mapOf(
                "isCanceled" to false,
                "editedMedia" to uploadTask.toMap().toWritableMap()
            ).toWritableMap()
        )
    }

    override fun onNewIntent(intent: Intent?) {}
    /**
     * A null activity drops the result entirely. For the picker code, the result goes to the
     * stored promise; other codes reach the editor only when `data` is non-null.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (activity == null) {
            return
        }
        if (requestCode == RC_SELECT_FILES) {
            // Without a pending promise the result is ignored; clearing it before settling makes a
            // second result a no-op.
            val promise = filesSelectionPromise ?: return
            filesSelectionPromise = null
            when (resultCode) {
                Activity.RESULT_OK -> {

                    val uri = data?.data
                    val clipData = data?.clipData

                    val array = Arguments.createArray()
                    val cr = reactApplicationContext.contentResolver

                    // A single `data` URI takes priority over `clipData`; when both are absent, an
                    // empty array is resolved.
                    if (uri != null) {
                        array.pushMap(selectedUriToJs(uri, cr))
                    } else if (clipData != null && clipData.itemCount > 0) {
                        for (i in 0 until clipData.itemCount) {
                            val itemUri = clipData.getItemAt(i).uri
                            array.pushMap(selectedUriToJs(itemUri, cr))
                        }
                    }
                    promise.resolve(array)

                }
                Activity.RESULT_CANCELED -> {
                    // Rejects with code `cancelled`, so JS can tell a user cancel from a failure.
                    promise.reject("cancelled", "User cancelled selection", null)
                }
            }
        } else {
            data?.also {
                wixMediaEditor.onActivityResult(requestCode, resultCode, it, activity)
            }
        }
    }

    /**
     * Builds `{uri, filename?, filesize?}` from the provider's `OpenableColumns`. The size is sent
     * as a double because the bridge has no long type. A missing cursor or an empty row yields
     * only `uri`.
     */
    private fun selectedUriToJs(uri: Uri, cr: ContentResolver): WritableMap {
        val map = Arguments.createMap()
        map.putString("uri", uri.toString())

        val cursor = cr.query(uri, null, null, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            var index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (!cursor.isNull(index)) {
                map.putString("filename", cursor.getString(index))
            }
            index = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (!cursor.isNull(index)) {
                map.putDouble("filesize", cursor.getLong(index).toDouble())
            }
        }
        // Closed on every path, including when the cursor has no rows.
        cursor?.close()

        return map
    }

    /**
     * Opens the system picker and parks the promise until `onActivityResult`; null params or
     * promise return without opening anything.
     */
    @ReactMethod
    fun selectFiles(params: ReadableMap?, promise: Promise?) {
        if (params == null || promise == null) {
            return
        }
        // Office documents, PDF, RTF, any text, image or video type; this list is what
        // `EXTRA_MIME_TYPES` narrows the picker to.
        val permittedFileTypes = arrayOf(
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "text/*",
            "application/pdf",
            "application/rtf",
            "image/*",
            "video/*"
        )
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // ACTION_GET_CONTENT needs a type. "*/*" hides none of the allowed types from a picker
        // that honours only the type; EXTRA_MIME_TYPES narrows the others to the list.
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, permittedFileTypes)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.isAllowMultipleSelection())
        // Stored before the activity starts, so the result can find it in `onActivityResult`.
        filesSelectionPromise = promise
        currentActivity!!.startActivityForResult(intent, RC_SELECT_FILES, Bundle.EMPTY)
    }

    /**
     * An empty `uploadIDs` array resolves with a message and starts nothing. The URL and token are
     * checked together before any upload starts, and both are passed on to `processMediaUpload`
     * unchanged.
     */
    @ReactMethod
    fun startUpload(map: ReadableMap?, promise: Promise?) {
        if (map == null || promise == null) return
        val uploads = map.getArray("uploadIDs")
        if (uploads != null && uploads.size() == 0) {
            promise.resolve("no uploads in UploadQueue ")
            return
        }
        val folderId = map.getString("folderId")
        val namespace = if (map.hasKey("namespace")) map.getString("namespace") else null
        val siteless = map.getBoolean("siteless")
        val uploadUrl = map.getUploadUrl()
        val uploadToken = map.getUploadToken()
        checkAreParamsNullOnlyOrNotNullOnly(
            "invalid uploadUrl ($uploadUrl) or uploadToken ($uploadToken)",
            uploadUrl,
            uploadToken
        )
        processMediaUpload(
            uploadIds = uploads,
            folderId = folderId,
            namespace = namespace,
            siteless = siteless,
            promise = promise,
            secure = false,
            uploadUrl = uploadUrl,
            uploadToken = uploadToken,
        )
    }

    /**
     * Secure variant: no folder, URL or token, and uploads start with `privateAcl` set to true.
     */
    @ReactMethod
    fun startSecureUpload(params: ReadableMap?, promise: Promise?) {
        if (params == null || promise == null) return
        val uploads = params.getArray("uploadIDs")
        if (uploads != null && uploads.size() == 0) {
            promise.resolve("no uploads in UploadQueue ")
            return
        }
        processMediaUpload(
            uploadIds = uploads,
            folderId = null,
            namespace = if (params.hasKey("namespace")) params.getString("namespace") else null,
            siteless = params.getBoolean("siteless"),
            promise = promise,
            secure = true,
        )
    }

    /**
     * Starts each queued upload by its external id; entries in the array that are not strings are
     * skipped. When online a task reports progress 0 of 1, and otherwise it is marked pending.
     * With no uploader, or a null array, nothing starts, yet the promise still resolves `success`.
     */
    private fun processMediaUpload(
        uploadIds: ReadableArray?,
        folderId: String?,
        namespace: String?,
        siteless: Boolean,
        promise: Promise,
        secure: Boolean = false,
        uploadUrl: String? = null,
        uploadToken: String? = null,
    ) {
        wixMediaUploader?.let { uploader ->
            uploadIds?.toArrayList()?.filterIsInstance<String>()?.forEach { externalId ->
                uploader
                    .startQueuedUploadByExternalId(
                        externalId = externalId,
                        folderId = folderId,
                        nameSpace = namespace,
                        siteless = siteless,
                        privateAcl = secure,
                        uploadUrl = uploadUrl,
                        uploadToken = uploadToken,
                    )
                    .also {
                        // Progress `(0, 1)` marks the task as started at zero before any real
                        // progress arrives.
                        if (networkStateProvider.isOnline()) {
                            it?.onProgress(0, 1)
                        } else {
                            it?.pending()
                        }
                    }.also {
                        log(message = "upload started from queue $it", tag = "UploadQueue")
                    }
            }
        }
        promise.resolve("success")
    }

    @ReactMethod
    fun cameraMediaReady(params: ReadableMap?, promise: Promise?) {
        // Each `JsEventMediaReady` observer gets the same params and promise, and the method then
        // resolves `true` itself regardless of the observers.
        jsEventsObservers.filterIsInstance<JsEventMediaReady>().forEach {
            if (params != null && promise != null) {
                it.onCapturedMediaReady(params, promise)
            }
        }
        promise?.resolve(true)
    }

    /**
     * Checks for the upload-check event first, then hands the same params and promise to every
     * observer; the module itself never settles this promise.
     */
    @ReactMethod
    fun passJsEvent(params: ReadableMap?, promise: Promise?) {
        if (params == null || promise == null)
            return
        checkForUploadingEvent(params)
        jsEventsObservers.forEach {
            it.onHandleJsEvent(params, promise)
        }
    }

    /**
     * Translates the external id to the queued task's internal `uploadId` before cancelling;
     * unknown ids are ignored.
     */
    @ReactMethod
    fun cancelMediaUpload(externalId: String?) {
        if (externalId != null) {
            wixMediaUploader?.getQueuedUploadByExternalId(externalId)?.also {
                wixMediaUploader?.cancelUpload(it.uploadId)
            }
        }
    }

    /**
     * Runs the license check on the IO thread and resolves the promise from there.
     */
    @ReactMethod
    fun shouldShowImageEditButton(promise: Promise?) {
        runOnIOThread {
            val showEditButton = PhotoEditorLicenseManager.thereIsLicenseForCurrentApp(reactApplicationContext)
            promise?.resolve(showEditButton)
        }
    }

    /**
     * Writes into the current options; `changeMediaOptions` carries this value into any
     * replacement options.
     */
    @ReactMethod
    fun setDefaultVideoQuality(quality: Int) {
        this.mediaOptions.defaultVideoQuality = quality
    }

    @ReactMethod
    fun setDefaultVideoQualityTipShown(shown: Boolean) {
        this.mediaOptions.selectVideoQualityTipShown = shown
    }

    /**
     * Takes effect only if called before `initializeConfig` builds `WixNetwork`.
     */
    fun setOkHttpClientBuilderInterceptor(interceptor: WixNetwork.OkHttpClientBuilderInterceptor) {
        okHttpClientBuilderInterceptor = interceptor
    }

    override fun getName(): String {
        return NAME
    }

    /**
     * Fetches the emitter again, points BI at this emitter and registers the download receiver;
     * `onHostPause` undoes the registration.
     */
    override fun onHostResume() {
        rctDeviceEventEmitter = reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        biManager.setJsEmitter(this)
        androidDownloader.registerDownloadManagerReceiver(reactApplicationContext)
    }

    override fun onHostPause() {
        androidDownloader.unregisterReceiver(reactApplicationContext)
    }

    /**
     * Cancels the font job, releases BI and the player, then stops the upload service if it is
     * bound.
     */
    override fun onHostDestroy() {
        fontLoadJob?.cancel()
        biManager.release()
        getWixMediaManagerPlayer()?.release()
        stopAndUnbindUploadService()
    }

    /**
     * Throws if `initialize` has not yet fetched the emitter.
     */
    override fun sendEvent(eventName: String, params: WritableMap) {
        rctDeviceEventEmitter!!.emit(eventName, params)
    }

    /**
     * Converts the Kotlin map to a bridge map and emits it through the overload above.
     */
    override fun sendEvent(eventName: String, params: Map<String, Any?>) {
        sendEvent(eventName, params.toWritableMap())
    }

    /**
     * Starts the upload service only for the `checkUploads` action from the
     * `MediaManager.WixMedia` screen, and never in offline mode.
     */
    private fun checkForUploadingEvent(params: ReadableMap?) {
        if (params?.getString("screenId") == "MediaManager.WixMedia" &&
            params.getString("action") == "checkUploads"
            && !appConfigProvider.offlineMode
        ) {
            // Posted like the uploader's callbacks, so the service state is only touched on the
            // main looper.
            handler.post { startAndBindUploadService(startWithError = false) }
        }
    }

    /**
     * The flag is set right after the start request, without waiting for `onServiceConnected`, so
     * a second call before the connection arrives does nothing.
     */
    private fun startAndBindUploadService(startWithError: Boolean) {
        if (!isServiceBound) {
            WixMediaUploadService.startAndBindService(
                context = reactApplicationContext,
                serviceConnection = serviceConnection,
                startWithErr = startWithError
            )
            isServiceBound = true
        }
    }

    /**
     * Clears the flag before unbinding, so a later start is not blocked even if the connection
     * never reports a disconnect.
     */
    private fun stopAndUnbindUploadService() {
        if (isServiceBound) {
            isServiceBound = false
            WixMediaUploadService.stopAndUnbindService(reactApplicationContext, serviceConnection)
        }
    }

    /**
     * Event names emitted to JS; `putKeysInMap` exports them as module constants.
     */
    object JsEvents {
        const val EVENT_SEND_MEDIA_UPLOAD_STATUS = "OnMediaUploadStatusChanged"
        const val EVENT_SEND_BI = "SendBIEvent"
        const val ON_MEDIA_UPLOAD_DONE = "OnMediaUploadDone"
        const val EVENT_SEND_BI_26_SRC = "SendBIEvent26Src"
        const val EVENT_OPEN_SCREEN = "OpenScreenEvent"
        const val EVENT_OPEN_SCREEN_SCREEN_PROPS = "screenProps"
        const val EVENT_OPEN_SCREEN_SCREEN_ID = "screenId"
        const val EVENT_ALBUM_NEXT_ENABLE = "AlbumNextEnableEvent"
        const val EVENT_CAMERA_MEDIA_READY = "CameraMediaReady"
        const val EVENT_DISMISS_MEDIA_PICKER_MODAL = "DismissMediaPickerModal"
        const val EVENT_DISMISS_WIX_PREVIEW_MODAL = "DismissWixPreviewModal"
        const val EVENT_DISMISS_CAMERA_MODAL = "DismissCameraModal"
        const val EVENT_DISMISS_MODAL = "DismissModal"
        const val TOGGLE_NEXT_VISIBILITY_WIX_MEDIA_SELECTION = "ToggleVisibilityNextWixMediaSelection"
        const val ON_WIX_MEDIA_SELECTED = "OnWixMediaSelected"
        const val ON_SELECTED_MEDIA_READY = "OnSelectedMediaReady"
        const val EVENT_SELECT_VIDEO_QUALITY_TIP_SHOWN = "SelectVideoQualityTipShown"

        /**
         * Exports each event name under a key equal to its own value, so JS reads the constant by
         * the same string; for example, `SendBIEvent` maps to `SendBIEvent`.
         */
        fun putKeysInMap(map: MutableMap<String, Any>) {
            map["OpenScreenEvent"] = EVENT_OPEN_SCREEN
            map["SendBIEvent"] = EVENT_SEND_BI
            map["SendBIEvent26Src"] = EVENT_SEND_BI_26_SRC
            map["AlbumNextEnableEvent"] = EVENT_ALBUM_NEXT_ENABLE
            map["CameraMediaReady"] = EVENT_CAMERA_MEDIA_READY
            map["DismissMediaPickerModal"] = EVENT_DISMISS_MEDIA_PICKER_MODAL
            map["DismissWixPreviewModal"] = EVENT_DISMISS_WIX_PREVIEW_MODAL
            map["DismissCameraModal"] = EVENT_DISMISS_CAMERA_MODAL
            map["DismissModal"] = EVENT_DISMISS_MODAL
            map["ToggleVisibilityNextWixMediaSelection"] = TOGGLE_NEXT_VISIBILITY_WIX_MEDIA_SELECTION
            map["OnWixMediaSelected"] = ON_WIX_MEDIA_SELECTED
            map["OnSelectedMediaReady"] = ON_SELECTED_MEDIA_READY
            map[ON_MEDIA_UPLOAD_DONE] = ON_MEDIA_UPLOAD_DONE
            map["OnMediaUploadStatusChanged"] = EVENT_SEND_MEDIA_UPLOAD_STATUS
            map["SelectVideoQualityTipShown"] = EVENT_SELECT_VIDEO_QUALITY_TIP_SHOWN
        }

        /**
         * Builds the payload for a dismiss event, carrying the target component id under
         * `componentId`.
         */
        fun createDismissModalParams(modalId: String): WritableMap {
            return Arguments.createMap().apply {
                putString("componentId", modalId)
            }
        }
    }

    /**
     * Merges the camera modes, event names, test ids, string ids, image ids and navigation
     * component ids into one map; a later `putKeysInMap` call overwrites any key an earlier one
     * wrote.
     */
    override fun getConstants(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        map[KEY_CAMERA_MODE_BOTH] = 0
        map[KEY_CAMERA_MODE_PHOTO_ONLY] = 1
        map[KEY_CAMERA_MODE_VIDEO_ONLY] = 2

        JsEvents.putKeysInMap(map)
        TestIdKeys.putKeysInMap(map)
        StringsIdKeys.putKeysInMap(map)
        ImagesIdKeys.putKeysInMap(map)
        NavigationComponentIDs.putKeysInMap(map)

        return map
    }
}
