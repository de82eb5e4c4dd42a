/*
 * Shows the device's albums in a grid and turns a tap on an album into a request to React to open
 * the item picker for that album. createView sets root, attaches the adapter and asks mediaManager
 * to load all albums. When loading finishes, loadedCallback filters the list by the configured
 * media type and hands it to the adapter on the UI thread. The callback is removed when the view
 * is detached from the window. The other methods reach the grid through the shared root field, so
 * they depend on createView having set it.
 */
package wix.com.mediamanager.album.controllers

import android.content.Context
import android.view.View
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import wix.com.mediamanager.album.adapter.AlbumGridItemViewViewHolder
import wix.com.mediamanager.album.adapter.AlbumsGridAdapter
import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.album.views.DeviceAlbumsGridRecyclerView
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.adapter.BaseAdapter
import wix.com.mediamanager.commons.extensions.screenWidth
import wix.com.mediamanager.commons.externalcomponent.BaseWixExtComponent
import wix.com.mediamanager.commons.models.MediaManager
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.commons.runOnUiThread
import wix.com.mediamanager.core.model.MediaType
import wix.com.mediamanager.react_module.MediaManagerReactEventEmitter
import wix.com.mediamanager.react_module.WixTestIds

class DeviceAlbumsController(context: Context,

                             private val mediaManager: MediaManager,
                             private val mediaOptions: MediaOptions,
                             private val eventEmitter: MediaManagerReactEventEmitter,
                             private val biManager: BiManager) : BaseWixExtComponent<DeviceAlbumsGridRecyclerView>(context) {
    companion object {
        const val TAG = "DeviceAlbumsController"
    }

    override fun createView(context: Context): DeviceAlbumsGridRecyclerView {
        root = DeviceAlbumsGridRecyclerView(context)
        root?.tag = WixTestIds["AlbumsListTestId"]
        root?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

            override fun onViewDetachedFromWindow(view: View) {
                mediaManager.removeCallback(::loadedCallback)
            }

            override fun onViewAttachedToWindow(view: View) {

            }

        })
        // The adapter is set before loading starts so that loadedCallback finds one; without an
        // adapter, the safe call would drop the album list.
        initAdapter(context)
        // forceLoading makes every new view creation reload the album list rather than reuse an
        // earlier result. The list is shown once loadedCallback runs.
        mediaManager.loadAllAlbums(::loadedCallback, forceLoading = true)
        biManager.sendDeviceAlbumsScreenOpened()
        return root!!
    }

    private fun initAdapter(context: Context) {
        val adapter: BaseAdapter<Album, AlbumGridItemViewViewHolder> = AlbumsGridAdapter(context.screenWidth(0.5f), MediaType.fromKey(mediaOptions.mediaType))
        root?.wixAdapter = adapter
        adapter.onItemClick = ::albumClick
    }

    /**
     * Looks up the album by its adapter position; if root, the adapter or the item is missing, no
     * event is sent.
     */
    fun albumClick(position: Int) {
        root?.wixAdapter?.get(position)?.let { album ->
            createScreenPushEvent(album).let {
                eventEmitter.sendEvent("OpenScreenEvent", it)
            }
        }
    }

    /**
     * Skips the update once weakContext no longer holds a context; the update itself is posted to
     * the UI thread, not run on the calling thread.
     */
    fun loadedCallback() {
        filterAlbumsByMediaType().let {
            if (weakContext.get() != null) {
                setAlbumsOnUiThread(it)
            }
        }
    }

    private fun setAlbumsOnUiThread(albums: Collection<Album>) {
        runOnUiThread {
            root!!.wixAdapter?.updateItems(albums)
        }
    }

    /**
     * "Photos" keeps albums with at least one image and "Videos" keeps those with at least one
     * video; any other value keeps every album. For example, an album with 0 images and 4 videos
     * is dropped for "Photos" and kept for "Videos". populateStringRep changes each kept album in
     * place before it is returned.
     */
    private fun filterAlbumsByMediaType(): Collection<Album> {
        return when (mediaOptions.mediaType) {
            "Photos" -> {
                mediaManager.albumsList().filter { it.getImagesCount() > 0 }
            }
            "Videos" -> {
                mediaManager.albumsList().filter { it.getVideosCount() > 0 }
            }
            else -> mediaManager.albumsList()
        }.map {
            it.populateStringRep(mediaOptions.mediaType)
            it
        }
    }

    /**
     * Also reports the click to biManager on every call. The result holds screenId and a nested
     * screenProps map with the album name, the media type string and allowMultipleSelection.
     */
    private fun createScreenPushEvent(album: Album): WritableMap {
        biManager.sendDeviceAlbumClickOpened(album.albumName)
        val event: WritableMap = Arguments.createMap()
        event.putString("screenId", "MediaManager.MediaPicker.ItemPicker")
        val screenProps: WritableMap = Arguments.createMap()
        screenProps.putString("albumName", album.albumName)
        screenProps.putString("mediaType", mediaOptions.mediaType)
        screenProps.putBoolean("allowMultipleSelection", mediaOptions.allowMultipleSelection)
        event.putMap("screenProps", screenProps)
        return event
    }
}
