/*
 * Lays out one album cell: a cover image on top, then a bold album name and a grey description,
 * each kept to one line. The three children are created with the instance and added in init in
 * that order, which sets their vertical order in the LinearLayout. bindAlbum refills the texts,
 * the test tag and the cover for a given album, so one view can be reused for different albums.
 */
package wix.com.mediamanager.album.views

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.views.SquareWixImageView
import wix.com.mediamanager.commons.views.WixTextView
import wix.com.mediamanager.core.model.MediaType
import wix.com.mediamanager.react_module.WixTestIds
import wix.com.mediamanager.util.getAlbumInfoStr
import wix.com.mediamanager.util.getImageUri
import wix.com.mediamanager.util.loadImage

class AlbumItemCoverView(context: Context) : LinearLayout(context) {

    companion object {
        private const val SEC_TEXT_SIZE = 14f
        private const val TEXT_SIZE = 18f

        private val ALBUM_DESC_COLOR = Color.parseColor("#79838a")


        /**
         * These Glide transformations live in the companion object, so every cell shares one
         * instance of each; bindAlbum passes center-crop before rounded corners.
         */
        private val COVER_CENTERCROP_TRANS = CenterCrop()
        /**
         * Glide's RoundedCorners takes this radius in pixels, unlike the name's top margin, which
         * is converted from dp with dip.
         */
        private const val CORNER_RADIUS = 12
        private val COVER_ROUND_CORNERS_TRANS = RoundedCorners(CORNER_RADIUS)
        private const val ALBUM_NAME_TOP_MARGIN_DP = 12

    }

    private val coverView = SquareWixImageView(context)

    private val albumNameView = WixTextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE)
        oneLine = true
        isBold = true
        lineHeight = 2
    }


    private val albumDescView = WixTextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, SEC_TEXT_SIZE)
        setTextColor(ALBUM_DESC_COLOR)
        oneLine = true
        isBold = false
    }

    init {
        orientation = VERTICAL

        addCoverView()
        addAlbumNameView()
        addAlbumStatsView()
    }

    private fun addAlbumStatsView() {
        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Gravity.LEFT (0x03) plus CENTER_VERTICAL (0x10) gives 0x13; adding works like a bitwise
        // OR here because the two flags share no bits.
        params.gravity = Gravity.LEFT + Gravity.CENTER_VERTICAL
        addView(albumDescView, params)
    }

    private fun addAlbumNameView() {
        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.LEFT + Gravity.CENTER_VERTICAL
        params.topMargin = dip(ALBUM_NAME_TOP_MARGIN_DP)
        addView(albumNameView, params)
    }

    private fun addCoverView() {
        // The cover spans the full width of the cell, while its height is left to the view itself.
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(coverView, params)
    }


    /**
     * Both texts are set on every call, so a reused view never keeps the previous album's name or
     * description.
     */
    fun bindAlbum(album: Album, mediaType: MediaType, requestManager: RequestManager? = null) {
        albumNameView.text = album.albumName
        albumDescView.text = album.getAlbumInfoStr(mediaType.reactKey)

        // Only names containing "All Media" get the test tag; a reused view loses it.
        tag = if (album.albumName.contains("All Media")) WixTestIds["AllPhotosAlbumTestId"] else null

        val imageUri = album.wixImage.getImageUri()
        // If there is no request manager or no image URI, a reused view's old cover is cleared.
        if (requestManager != null && imageUri != null) {
            coverView.loadImage(imageUri, requestManager, false, COVER_CENTERCROP_TRANS, COVER_ROUND_CORNERS_TRANS)
        } else {
            requestManager?.clear(coverView)
            coverView.setImageDrawable(null)
        }

    }
}
