/*
 * Runs the remote media screen of the media manager. It builds a WixMediaView with a single or
 * multiple selection thumbnail adapter, loads albums through MediaManager and shows the thumbs of
 * album 0. It also merges the uploader's current upload tasks in as uploading thumbs, then updates
 * their rows as each upload reports a new state. Navigation, Next-button visibility and camera or
 * picker requests go to JavaScript as events through eventEmitter. Adapter positions and album 0
 * positions are used interchangeably, and makeFirstForceLoad decides whether a refresh reuses
 * loaded albums or reloads them from the network.
 */
package wix.com.mediamanager.wixmedia.controllers

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.whalemare.sheetmenu.SheetMenu
import wix.com.mediamanager.ProgressAnimStringCache
import wix.com.mediamanager.album.views.AlbumContentRecyclerView
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.adapter.DragSelectTouchListener
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.grantPermissions
import wix.com.mediamanager.commons.extensions.screenWidth
import wix.com.mediamanager.commons.extensions.toWritableMap
import wix.com.mediamanager.commons.externalcomponent.BaseWixExtComponent
import wix.com.mediamanager.commons.models.MediaManager
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.commons.permissions.RNPermissionsModule
import wix.com.mediamanager.commons.runOnUiThread
import wix.com.mediamanager.mediaitem.adapter.MediaThumbedItemActions
import wix.com.mediamanager.mediaitem.adapter.MultipleSelectionThumbAdapter
import wix.com.mediamanager.mediaitem.adapter.SingleSelectionThumbsAdapter
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.views.MediaItemView
import wix.com.mediamanager.migration.models.MigrationStatusManager
import wix.com.mediamanager.network.state.NetworkStateProvider
import wix.com.mediamanager.react_module.JsEventMediaReady
import wix.com.mediamanager.react_module.JsEventPublisher
import wix.com.mediamanager.react_module.MediaManagerReactEventEmitter
import wix.com.mediamanager.react_module.WixImages
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.upload.models.UploadState
import wix.com.mediamanager.upload.models.WixMediaUploadTask
import wix.com.mediamanager.upload.services.WixMediaUploader
import wix.com.mediamanager.util.getMediaItemType
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem
import wix.com.mediamanager.wixmedia.models.remotefile.RemoteMediaFile
import wix.com.mediamanager.wixmedia.views.WixMediaView

/**
 * makeFirstForceLoad is mutable. A pull-to-refresh sets it to true, and refreshMediaItems clears
 * it after every refresh, so only the refresh that follows it goes to the network.
 */
internal class WixMediaController(context: Context,
                                  internal val mediaOptions: MediaOptions,
                                  private val mediaManager: MediaManager,
                                  private val uploader: WixMediaUploader,
                                  private val migrationStatusManager: MigrationStatusManager,
                                  private val eventEmitter: MediaManagerReactEventEmitter,
                                  private val jsEventPublisher: JsEventPublisher,
                                  internal val wixBiManager: BiManager,
                                  internal var makeFirstForceLoad: Boolean,
                                  private val networkStateProvider: NetworkStateProvider) : BaseWixExtComponent<WixMediaView>(context),
        JsEventMediaReady,
        MediaThumbedItemActions {

    /**
     * Registers this controller as a JS event observer once the view is attached, so
     * onHandleJsEvent and onCapturedMediaReady can reach it.
     */
    override fun onViewAttachedToWindow(view: View) {
        super.onViewAttachedToWindow(view)
        jsEventPublisher.subscribeJsEventsObserver(this)
    }

    /**
     * root must be assigned before initAdapter and setWixMediaInitState because both act through
     * root?. refreshMediaItems comes after the adapter exists, since handleAllAlbumsLoaded only
     * fills items when root has an adapter. In selection mode the shared selection album is
     * emptied so a new session starts with nothing selected.
     */
    override fun createView(context: Context): WixMediaView {
        wixBiManager.sendMediaManagerOpen()
        changeProgressManagerColor()
        root = WixMediaView(context, mediaOptions)
        initAdapter(context)
        setWixMediaInitState()
        root?.makeInitialLoadingRefresh()
        refreshMediaItems()
        if (mediaOptions.selectionModeEnabled){
            mediaManager.selectionAlbum.clearAllThumbs()
        }
        return root!!
    }

    private fun changeProgressManagerColor() {
        ProgressAnimStringCache.changeColor(mediaOptions.dominantColor)
    }

    private fun initAdapter(context: Context) {
        // The width left after the dip(12.5f) margin is split evenly across the grid's spans. For
        // example, 1080 px minus a 37 px margin over 3 spans gives 347.67, which roundToInt turns
        // into 348.
        val thumbWidth = (context.screenWidth() - context.dip(12.5f)).toFloat() / AlbumContentRecyclerView.getSpanCount(context)
        val adapter = createAdapterForSelectionMode(thumbWidth.roundToInt())
        root?.setAdapter(adapter)
    }

    private fun createAdapterForSelectionMode(thumbWidth: Int): SingleSelectionThumbsAdapter {
        // The multiple selection adapter is used only when selection mode and multiple selection
        // are both on. Every other case gets a single selection adapter whose click opens the
        // preview through mediaItemClicked.
        return if (mediaOptions.selectionModeEnabled && mediaOptions.allowMultipleSelection) {
            createMultipleSelectionAdapter(thumbWidth, mediaOptions.multiSelectLimit)
        } else {
            SingleSelectionThumbsAdapter(thumbWidth,
                    false,
                    mediaOptions.dominantColor,
                    this,
                    true).apply {
                onItemClick = { position -> mediaItemClicked(position) }
            }
        }
    }

    private fun createMultipleSelectionAdapter(thumbWidth: Int, selectionLimitCount: Int): MultipleSelectionThumbAdapter {
        return MultipleSelectionThumbAdapter(selectionLimitCount,
                thumbWidth,
                this::selectionStateChanged,
                this::itemSelectionStateChanged,
                mediaOptions.dominantColor,
                this,
                true).apply {
            // Drag-to-select and long-press selection are wired only when the limit is below 1.
            // selectionStateChanged likewise shows a selected/limit counter only for limits above
            // 0.
            if (selectionLimitCount < 1) {
                val mDragToSelectTouchListener = initDragSelectTouchListener(this)
                initMultiTouchLongClick(mDragToSelectTouchListener, this)
                root?.addOnItemTouchListener(mDragToSelectTouchListener)
            }
        }
    }

    private fun initMultiTouchLongClick(mDragToSelectTouchListener: DragSelectTouchListener, mediaThumbsAdapter: MultipleSelectionThumbAdapter) {
        // A long press toggles the pressed thumb and marks it as the drag anchor, so a following
        // drag selects outward from that position. The lambda returns false.
        mediaThumbsAdapter.onItemLongClick = { pos ->
            toggleItemSelectionInPosition(pos, mediaThumbsAdapter)
            mDragToSelectTouchListener.setStartSelectPosition(pos)
            false
        }
    }

    private fun initDragSelectTouchListener(mediaThumbsAdapter: MultipleSelectionThumbAdapter): DragSelectTouchListener {
        return DragSelectTouchListener().apply {
            setIsActive(true)
            setSelectListener(object : DragSelectTouchListener.OnSelectListener {
                override fun onSelectChange(start: Int, end: Int, isSelected: Boolean) {
                    // Every position from start to end inclusive is toggled, whatever isSelected
                    // says, and each one goes through the adapter's click handling.
                    for (position in start..end) {
                        toggleItemSelectionInPosition(position, mediaThumbsAdapter)
                    }
                }
            })
        }
    }

    private fun toggleItemSelectionInPosition(position: Int, adapter: MultipleSelectionThumbAdapter) {
        (root?.findViewHolderForAdapterPosition(position)?.itemView as? MediaItemView).apply {
            this?.setPlaceHolderColor(Color.TRANSPARENT)
            this?.setSelection(!adapter.isSelectedByPos(position), true)
        }
        adapter.onItemClick(position)
    }

    /**
     * The Next button's visibility follows whether anything is selected. With a positive
     * multiSelectLimit the info text is filled in; for example, 2 selected of 5 replaces
     * {{selected}} with "2" and {{limit}} with "5".
     */
    fun selectionStateChanged(isAnySelected: Boolean, isSelectionListFull: Boolean, selectedItemCount: Int, selectionLimit: Int) {
        if (isAnySelected) {
            enableNext()
        } else {
            disableNext()
        }
        if (mediaOptions.multiSelectLimit > 0) {
            val options = mapOf(
                    "{{selected}}" to selectedItemCount.toString(),
                    "{{limit}}" to selectionLimit.toString())
            root?.setSelectionInfoText(WixStrings.getFormated("MediaMultiSelectionInfoStringId", options))
        }
    }

    private fun disableNext() {
        val params = Arguments.createMap()
        params.putBoolean("visible", false)
        eventEmitter.sendEvent("ToggleVisibilityNextWixMediaSelection", params)
    }

    private fun enableNext() {
        val params = Arguments.createMap()
        params.putBoolean("visible", true)
        eventEmitter.sendEvent("ToggleVisibilityNextWixMediaSelection", params)
    }

    /**
     * Marks the item as coming from the media manager, then adds it to or removes it from the
     * shared selection album. A BI click event is sent only when an item is selected.
     */
    fun itemSelectionStateChanged(mediaThumbedItem: MediaThumbedItem, isSelected: Boolean) {
        mediaThumbedItem.source = "mediaManager"
        if (isSelected){
            mediaManager.selectionAlbum += mediaThumbedItem
            wixBiManager.sendAlbumScreenItemClick("mediaManager", mediaThumbedItem.getMediaItemType())
        }else{
            mediaManager.selectionAlbum -= mediaThumbedItem
        }
    }

    /**
     * The last-page flag starts as the inverse of shouldLoadMore. The refresh callback sets
     * makeFirstForceLoad before calling refreshMediaItems, so a pull-to-refresh takes the network
     * path.
     */
    private fun setWixMediaInitState() {
        root?.apply {
            setEnableLoadMore(true)
            setIsLastPage(!mediaManager.shouldLoadMore())
            setRefreshCallback {
                makeFirstForceLoad = true
                refreshMediaItems()
            }
            setLoadMoreCallback { loadMoreMediaItems() }
            setAddMediaButtonClickListener { showAddMediaMenu() }
            setSelectionModeEnabled(mediaOptions.selectionModeEnabled)
        }
    }

    /**
     * Asks for permissions only when the view's context is an AppCompatActivity. onGranted runs
     * only after a grant, and a denial is ignored.
     */
    private fun requestMediaManagerPermissions(permissions: Array<String>, onGranted: () -> Unit) {
        (root?.context as? AppCompatActivity)?.let {
            it.grantPermissions(permissions, onGranted) { }
        }
    }

    /**
     * Opens the selection preview screen for this component's componentId. The event is built only
     * from mediaOptions and uses nothing read from params.
     */
    override fun onCapturedMediaReady(params: ReadableMap, promise: Promise) {
        params.getString("cameraCapturedMediaId")
        eventEmitter.sendEvent("OpenScreenEvent", createJsParamsForSelectionPreview())
    }

    /**
     * Acts only on the checkUploads action sent for the MediaManager.WixMedia screen. The work and
     * the promise resolution are posted to the view, so the promise resolves after the upload rows
     * are added.
     */
    override fun onHandleJsEvent(params: ReadableMap, promise: Promise) {
        if (params.getString("screenId") == "MediaManager.WixMedia") {
            if (params.getString("action") == "checkUploads") {
                root?.post {
                    addUploadsAndRegisterObservers()
                    promise.resolve(null)
                }
            }
        }
    }

    private fun addUploadsAndRegisterObservers() {
        // Keeps uploads for this businessId that are not in an error state, not siteless and have
        // no nameSpace.
        val uploads = uploader.getAllCurrentUploads().filter {
            it.mediaThumbedItem.businessId == mediaOptions.businessId
                    && it.uploadingState !is UploadState.Error<*>
                    && !it.siteless
                    && it.nameSpace == null
        }
        // Album 0 gets the upload thumbs in reversed order, while the adapter gets them in task
        // order. Both lists hold the same item objects, because mapUploadTasksToMediaThumbs
        // returns each task's own item.
        mediaManager[0]?.pushMediaThumbs(mapUploadTasksToMediaThumbs(uploads).asReversed())
        addUploadsToAdapter(uploads)
        root?.hideEmptyState()
    }

    private fun addUploadsToAdapter(uploads: List<WixMediaUploadTask>) {
        val uploadsAsMediaThumbs = mapUploadTasksToMediaThumbs(uploads)
        root?.getMediaAdapter()?.pushItems(uploadsAsMediaThumbs)
        root?.scrollToTop()
        // Observers are registered after the rows are pushed, so uploadStateChanged can find each
        // upload's position in the adapter.
        registerUploadsStateObserver(uploads)
    }

    private fun registerUploadsStateObserver(uploads: List<WixMediaUploadTask>) {
        uploads.forEach {
            it.registerUploadStateObserver { uploadState -> uploadStateChanged(uploadState) }
        }
    }

    /**
     * Mutates each task's own mediaThumbedItem in place and returns it. Progress is reset to 0 on
     * every call, and the error flag mirrors the task's current state.
     */
    private fun mapUploadTasksToMediaThumbs(uploads: List<WixMediaUploadTask>): List<MediaThumbedItem> {
        return uploads.map {
            it.mediaThumbedItem.apply {
                isUploading = true
                uploadProgress = 0
                isHavingUploadError = it.uploadingState is UploadState.Error<*>
            }
        }
    }

    /**
     * State changes are applied on the UI thread. They are ignored when no adapter is attached.
     */
    fun uploadStateChanged(uploadState: UploadState) {
        root?.getMediaAdapter()?.let { adapter ->
            runOnUiThread {
                // Only states of an upload this adapter shows a thumb for are applied
                if (adapter.getMediaItemPositionById(uploadState.uploadId) >= 0) {
                    UploadStateChangedAction(adapter, uploadState, this@WixMediaController)()
                }
            }
        }
    }

    /**
     * The error row stays flagged as uploading so cancelUpload and retryUpload still accept it. A
     * missing item at the position is skipped, but the row is still notified.
     */
    internal fun updateUploadError(adapter: SingleSelectionThumbsAdapter, position: Int) {
        adapter[position]?.isUploading = true
        adapter[position]?.isHavingUploadError = true
        adapter.notifyItemChanged(position)
    }

    /**
     * A pending row stops being uploading and loses any error flag.
     */
    internal fun updateUploadPending(adapter: SingleSelectionThumbsAdapter, position: Int) {
        adapter[position]?.isUploading = false
        adapter[position]?.isHavingUploadError = false
        adapter[position]?.isPending = true
        adapter.notifyItemChanged(position)
    }

    /**
     * Only a RemoteMediaFile result replaces the row. The same index is replaced in both the
     * adapter and album 0, which relies on their positions matching. Any other result leaves the
     * uploading row as it is.
     */
    internal fun updateUploadCompletion(adapter: SingleSelectionThumbsAdapter, position: Int, uploadResult: Any?) {
        if (uploadResult is RemoteMediaFile) {
            val uploadedMedia = RemoteMediaThumbedItem.createFrom(uploadResult)
            adapter.replaceItemAtPos(position, uploadedMedia)
            mediaManager[0]?.replaceItemAt(position, uploadedMedia)
        }
    }

    /**
     * Each progress update clears the error flag and redraws the single row at that position.
     */
    internal fun updateUploadProgressByPosition(adapter: SingleSelectionThumbsAdapter, position: Int, progress: Int) {
        adapter[position]?.isUploading = true
        adapter[position]?.isHavingUploadError = false
        adapter[position]?.uploadProgress = progress
        adapter.notifyItemChanged(position)
    }

    /**
     * Only rows still marked uploading can be cancelled. The upload is cancelled by item id, then
     * the thumb is removed from album 0 and from the adapter.
     */
    override fun cancelUpload(position: Int) {
        root?.getMediaAdapter()?.let { adapter ->
            adapter[position]?.let { uploadingItem ->
                if (uploadingItem.isUploading) {
                    uploader.cancelUpload(uploadingItem.id)
                    mediaManager[0]?.removeMediaThumb(uploadingItem)
                    adapter.removeItemAt(position)
                }
            }
        }
    }

    /**
     * Retry also requires isUploading, which updateUploadError keeps true for failed rows.
     */
    override fun retryUpload(position: Int) {
        root?.getMediaAdapter()?.let { adapter ->
            adapter[position]?.let { uploadingItem ->
                if (uploadingItem.isUploading) {
                    uploader.retryUpload(uploadingItem.id)
                }
            }
        }
    }

    /**
     * Drops the pending album-load callback so a late load does not update a detached view, and
     * returns Glide's memory category to NORMAL.
     */
    fun viewDetachedFromWindow() {
        mediaManager.removeCallback(::handleAllAlbumsLoaded)
        weakContext.get()?.let {
            Glide.get(it).setMemoryCategory(MemoryCategory.NORMAL)
        }
    }

    /**
     * In single selection the selection album holds exactly the clicked item, and the preview
     * opens at that index. The !! calls throw if the adapter or the item at index is missing.
     */
    fun mediaItemClicked(index: Int) {
        if (root != null) {
            mediaManager.selectionAlbum.clearAllThumbs()
            mediaManager.selectionAlbum += root?.getMediaAdapter()!![index]!!
            eventEmitter.sendEvent("OpenScreenEvent", createOpenPreviewScreenParams(index))
        }
    }

    private fun createAddMediaMenuLayoutManager(context: Context): LinearLayoutManager {
        // Stops the add-media menu's list from scrolling vertically.
        return object : AddMediaMenuLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
    }
    private fun buildSheetMenu(context: Context): SheetMenu {
        return SheetMenu().apply {
            title = WixStrings["UploadToMediaManagerStringId"]
            showIcons = true
            // Item ids are matched against the hashCode of the same localized strings used as
            // menuItems keys. Any other id does nothing, and the handler still returns true.
            click = {
                when (it.itemId) {
                    WixStrings["TakePhotoOrVideoStringId"].hashCode() -> {
                        wixBiManager.sendAddMediaActionCamera()
                        takePhotoOrVideo()
                    }
                    WixStrings["ChooseFromDeviceStringId"].hashCode() -> {
                        wixBiManager.sendAddMediaActionDevice()
                        chooseFromDevice()
                    }
                }
                true
            }
            layoutManager = createAddMediaMenuLayoutManager(context)
            menuItems = mapOf(
                    WixStrings["TakePhotoOrVideoStringId"] to WixImages["TakeAPhotoOrVideoImageId"],
                    WixStrings["ChooseFromDeviceStringId"] to WixImages["ChooseFromPhoneImageId"])
        }
    }

    /**
     * The click is reported to BI even when the context is gone and no menu is shown.
     */
    internal fun showAddMediaMenu() {
        wixBiManager.sendAddMediaButtonClicked()
        weakContext.get()?.let {
            buildSheetMenu(it).show(it)
        }
    }

    fun takePhotoOrVideo() {
        checkCameraPermissionsAndOpenIt()
    }

    fun chooseFromDevice() {
        checkStoragePermissionsAndOpenIt()
    }

    /**
     * Without a forced load, albums already held by mediaManager are shown. A forced load while
     * offline only stops the loading indicator. The flag is cleared after either branch.
     */
    fun refreshMediaItems() {
        if (!makeFirstForceLoad) {
            showAlreadyLoadedAlbums()
        } else {
            if (networkStateProvider.isOnline()) {
                forcedRefreshAllAlbums()
            } else {
                root?.completedLoading()
            }
        }
        makeFirstForceLoad = false
    }

    private fun showAlreadyLoadedAlbums() {
        runOnUiThread { handleAllAlbumsLoaded() }
    }

    private fun forcedRefreshAllAlbums() {
        // A business that is not migrated is reported to BI before loading, but loading still goes
        // ahead.
        if (!migrationStatusManager.isMigrated(mediaOptions.businessId)) {
            wixBiManager.sendMigrationStatus(mediaOptions.businessId, false)
        }

        // makeFirstForceLoad is still true at this point because refreshMediaItems clears it only
        // after this returns. The error lambda switches to Dispatchers.Main before touching the
        // view.
        mediaManager.loadAllAlbums(
                ::handleAllAlbumsLoaded,
                { exception ->
                    withContext(Dispatchers.Main) {
                        root?.completedLoading()
                        ForcedRefreshErrorAction(exception, this@WixMediaController)()
                    }
                },
                makeFirstForceLoad)
    }

    /**
     * Items are set only once an adapter exists. Uploads are merged into album 0 before it is
     * read, so they appear in the list. The callback is removed so the same load does not
     * repopulate the view twice.
     */
    internal fun handleAllAlbumsLoaded() {
        runOnUiThread {
            root?.completedLoading()
            root?.hideErrorState(mediaOptions.selectionModeEnabled)
            root?.hideMigrationState(mediaOptions.selectionModeEnabled)
            if (root?.getMediaAdapter() != null) {
                addUploadsToMediaManager()
                val mediaThumbsList = mediaManager[0]?.getMediaThumbsList().orEmpty()
                root?.setItems(mediaThumbsList, !mediaManager.shouldLoadMore())
                setRecyclerDataLoadingState(mediaThumbsList)
                mediaManager.removeCallback(::handleAllAlbumsLoaded)
            }
        }
    }

    /**
     * Runs only outside selection mode. Unlike the checkUploads path, this filter keeps uploads
     * that are in an error state.
     */
    private fun addUploadsToMediaManager() {
        if (!mediaOptions.selectionModeEnabled) {
            val uploads = uploader.getAllCurrentUploads().filter {
                it.mediaThumbedItem.businessId == mediaOptions.businessId
                        && it.nameSpace == null
                        && !it.siteless
            }
            val uploadedToMediaThumbs = mapUploadTasksToMediaThumbs(uploads)
            mediaManager[0]?.pushMediaThumbs(uploadedToMediaThumbs.asReversed())
            registerUploadsStateObserver(uploads)
        }
    }

    /**
     * The empty state follows the list actually shown, and the last-page flag is refreshed from
     * shouldLoadMore.
     */
    private fun setRecyclerDataLoadingState(mediaThumbsList: List<MediaThumbedItem>) {
        if (mediaThumbsList.isEmpty()) {
            root?.showEmptyState()
        } else {
            root?.hideEmptyState()
        }
        root?.setIsLastPage(!mediaManager.shouldLoadMore())
    }

    /**
     * Pull-to-refresh is disabled while a page loads. Both the success path and the error path
     * enable it again.
     */
    fun loadMoreMediaItems() {
        root?.disableRefresh()
        mediaManager.loadAllAlbums(
                ::handleMoreAlbumDataLoaded,
                {
                    runOnUiThread {
                        root?.completedLoading()
                        root?.enableRefresh()
                    }
                })
    }

    internal fun handleMoreAlbumDataLoaded() {
        runOnUiThread {
            root?.apply {
                root?.hideErrorState(mediaOptions.selectionModeEnabled)
                completedLoading()
                // Only the items past those the adapter already shows are appended to it.
                addNewItems(extractNewLoadedMediaItems(mediaManager[0]?.getMediaThumbsList().orEmpty(), this), !mediaManager.shouldLoadMore())
                setIsLastPage(!mediaManager.shouldLoadMore())
                mediaManager.removeCallback(::handleMoreAlbumDataLoaded)
                root?.enableRefresh()
            }
        }
    }

    /**
     * The adapter's itemCount minus one is used as the count of loaded items it shows. For
     * example, with itemCount 21 that count is 20: a 20-item list gives 20 - 19 = 1 and nothing
     * new, while a 35-item list yields subList(20, 35), which is 15 new items.
     */
    private fun extractNewLoadedMediaItems(mediaThumbsList: List<MediaThumbedItem>, rootView: WixMediaView): List<MediaThumbedItem> {
        val itemCount = rootView.getMediaAdapter().itemCount - 1
        if (itemCount - mediaThumbsList.lastIndex == 1) {
            return emptyList()
        } else {
            return mediaThumbsList.subList(itemCount, mediaThumbsList.size)
        }
    }

    /**
     * Each builder produces the OpenScreenEvent payload, a screenId plus a screenProps map.
     */
    private fun createJsParamsForSelectionPreview(): WritableMap {
        return Arguments.createMap().apply {
            putString("screenId", "MediaManager.SelectionPreview")
            putMap("screenProps", Arguments.createMap().apply { putString("componentId", mediaOptions.componentId) })
        }
    }

    private fun createOpenPreviewScreenParams(position: Int): WritableMap {
        return Arguments.createMap().apply {
            putString("screenId", "MediaManager.WixMediaPreview")
            putMap("screenProps", Arguments.createMap().apply { putInt("startPosition", position) })
        }
    }

    /**
     * The camera screen gets cameraMode 0 and the full media options as passProps.
     */
    private fun createWixCameraParams(): WritableMap {
        return Arguments.createMap().apply {
            putString("screenId", "MediaManager.WixCamera")
            putMap("screenProps", Arguments.createMap().apply {
                putInt("cameraMode", 0)
                putMap("passProps", mediaOptions.toMap().toWritableMap())
            })
        }
    }

    /**
     * The device picker gets the media type and the multiple-selection flag from mediaOptions.
     */
    private fun createDeviceMediaPickerLibParams(): WritableMap {
        return Arguments.createMap().apply {
            putString("screenId", "MediaManager.MediaPicker")
            putMap("screenProps", Arguments.createMap().apply {
                putString("mediaType", mediaOptions.mediaType)
                putBoolean("allowMultipleSelection", mediaOptions.allowMultipleSelection)
            })
        }
    }

    /**
     * With storage permission already granted the picker opens at once. Otherwise it opens only
     * after the request is granted. The !! throws if root is null.
     */
    private fun checkStoragePermissionsAndOpenIt() {
        val storagePermission = RNPermissionsModule.PermissionKeys.storagePermission
        val context: Context = root?.context!!
        if (RNPermissionsModule.isPermissionsGranted(storagePermission, context)) {
            eventEmitter.sendEvent("OpenScreenEvent", createDeviceMediaPickerLibParams())
        } else {
            requestMediaManagerPermissions(RNPermissionsModule.PermissionKeys.storagePermission) {
                eventEmitter.sendEvent("OpenScreenEvent", createDeviceMediaPickerLibParams())
            }
        }
    }

    /**
     * Follows the same flow as the storage check, but with the camera permission set and the
     * camera screen.
     */
    private fun checkCameraPermissionsAndOpenIt() {
        val cameraPermissions = RNPermissionsModule.PermissionKeys.cameraPermissions
        val context: Context = root?.context!!
        if (RNPermissionsModule.isPermissionsGranted(cameraPermissions, context)) {
            eventEmitter.sendEvent("OpenScreenEvent", createWixCameraParams())
        } else {
            requestMediaManagerPermissions(RNPermissionsModule.PermissionKeys.cameraPermissions) {
                eventEmitter.sendEvent("OpenScreenEvent", createWixCameraParams())
            }
        }
    }

}
