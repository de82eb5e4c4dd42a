/*
 * Builds an AlbumView for one album and turns its callbacks into changes to the shared
 * mediaManager.selectionAlbum and into events sent to React Native through eventEmitter.
 * Construction creates and tags the view, empties the shared selection, and reports the screen
 * opening to biManager. The view calls back three bound methods: a selection-state change
 * refreshes the info text and may emit "AlbumNextEnableEvent", a toggle adds or removes one item,
 * and a single tap either takes the edit path or makes that item the only selection and emits
 * "OpenScreenEvent". Every item these callbacks touch is marked with source "device".
 */
package wix.com.mediamanager.album.controllers

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.album.views.AlbumView
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.externalcomponent.BaseWixExtComponent
import wix.com.mediamanager.commons.models.MediaManager
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.mediaitem.adapter.MediaThumbedItemActions
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.react_module.MediaManagerReactEventEmitter
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.react_module.WixTestIds
import wix.com.mediamanager.util.getMediaItemType

class AlbumContentGridController(context: Context,
                                 private val mediaManager: MediaManager,
                                 private val album: Album,
                                 private val mediaType: String,
                                 private val allowMultipleSelection: Boolean,
                                 private val eventEmitter: MediaManagerReactEventEmitter,
                                 private val editOnClick: Boolean = false,
                                 private val widthRatio: Int = 1,
                                 private val heightRatio: Int = 1,
                                 private val mediaOptions: MediaOptions,
                                 private val biManager: BiManager) : BaseWixExtComponent<AlbumView>(context),ActivityEventListener {
    companion object {
        const val PESDK_RESULT = 2
    }
    @Suppress("UNUSED")
    private val aspectStr = "aspect_${widthRatio}_${heightRatio}"

    /**
     * root must be assigned before the tag is set on it. Clearing the shared selection here means
     * items left from earlier use do not count toward this screen's selection.
     */
    init {
        root = createView(context)
        root?.tag = WixTestIds["PhotosListTestId"]
        mediaManager.selectionAlbum.clearAllThumbs()
        biManager.sendAlbumScreenOpened("device")

    }


    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, intent: Intent?) {

    }


    override fun onNewIntent(intent: Intent?) {

    }


    /**
     * The view receives these methods as callbacks. The MediaThumbedItemActions object has empty
     * cancelUpload and retryUpload, so upload actions from this grid have no effect.
     */
    override fun createView(context: Context): AlbumView {
        return AlbumView(context, album, mediaType, allowMultipleSelection,
                this::onSelectionStateChanged,
                this::onItemSelectionChanged,
                this::onSingleMediaThumbClick,
                mediaOptions,
                object : MediaThumbedItemActions { override fun cancelUpload(position: Int) {} override fun retryUpload(position: Int) {} })
    }




    /**
     * The "AlbumNextEnableEvent" is sent only when sendEvent is set, but the info text is
     * refreshed on every call. With selectionCount 3 and limit 10, {{selected}} becomes "3" and
     * {{limit}} becomes "10".
     */
    fun onSelectionStateChanged(enable: Boolean, sendEvent: Boolean, selectionCount: Int, limit: Int) {
        if (sendEvent) {
            val params = Arguments.createMap()
            params.putBoolean("enable", enable)
            eventEmitter.sendEvent("AlbumNextEnableEvent", params)
        }
        val tokenMap = mapOf("{{selected}}" to "$selectionCount", "{{limit}}" to "$limit")
        root?.setSelectionInfoText(WixStrings.getFormated("MediaMultiSelectionInfoStringId", tokenMap))
    }

    /**
     * The BI click event is sent only on select. += and -= go through Album.addMediaThumb and
     * removeMediaThumb. Selecting an item that is already present therefore replaces it in place
     * instead of adding a second copy.
     */
    fun onItemSelectionChanged(itemToToggle: MediaThumbedItem, select: Boolean) {
        itemToToggle.source = "device"
        if (select) {
            biManager.sendAlbumScreenItemClick("device", itemToToggle.getMediaItemType())
            mediaManager.selectionAlbum += itemToToggle
        } else {
            mediaManager.selectionAlbum -= itemToToggle
        }

    }



    /**
     * With editOnClick set, the selection is left as it is. Otherwise the clear must come before
     * the add, so the selection ends up holding exactly this item. The event payload is {screenId:
     * "MediaManager.SelectionPreview", screenProps: {componentId: "mediaPickerStack"}}.
     */
    fun onSingleMediaThumbClick(singleSelectedItem: MediaThumbedItem) {
        singleSelectedItem.source = "device"
        if (editOnClick) {
            handleEditImage()

        } else {
            mediaManager.selectionAlbum.clearAllThumbs()
            mediaManager.selectionAlbum += singleSelectedItem

            val map= Arguments.createMap()
            map.putString("screenId", "MediaManager.SelectionPreview")
                val childMap= Arguments.createMap()
                childMap.putString("componentId","mediaPickerStack")
                map.putMap("screenProps",childMap)
                eventEmitter.sendEvent("OpenScreenEvent", map)

        }
    }

    private fun handleEditImage(){
    }


    /**
     * "Videos" keeps only isVideo items, "Photos" keeps the rest, and any other mediaType returns
     * the whole list unfiltered.
     */
    private fun filterMediaThumbsByMediaType()
            : List<MediaThumbedItem> = when (mediaType) {
        "Videos" -> album.getMediaThumbsList().filter { it.isVideo }
        "Photos" -> album.getMediaThumbsList().filter { !it.isVideo }
        else -> album.getMediaThumbsList()
    }
}
