/*
 * Shows a full-page preview of a video item: an ExoPlayer PlayerView fills the page, the inherited
 * thumbnail image is moved into the player's overlay frame, and a play button is centred on top.
 * bind stores the item's video URL as the view tag and asks the player from playerProvider to
 * prepare it. Tapping the play button passes that tag and this PlayerView to the player, fades the
 * overlay and hides the button. Attaching to the window restores the opaque overlay and the
 * button, while detaching pauses playback and unbinds the player. The player is fetched again on
 * each use, and a null result skips the player call.
 */
package wix.com.mediamanager.selectionpreview.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import wix.com.mediamanager.R
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.extensions.setImageResource
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.setBackgroundColor
import wix.com.mediamanager.commons.extensions.setBackgroundResource
import wix.com.mediamanager.commons.extensions.setLeftPadding
import wix.com.mediamanager.commons.extensions.setSafeClickListener
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem
import wix.com.mediamanager.wixmedia.player.WixMediaPlayer

@SuppressLint("ViewConstructor")
class VideoMediaThumbPageView(context: Context, biManager: BiManager, private val playerProvider: () -> WixMediaPlayer?) : MediaThumbPageView(context, onSingleTapListener = {}, biManager = biManager) {

    private val playerView = PlayerView(context)

    // Any play or pause sent from the player's built-in controls fades out the thumbnail overlay,
    // and starting playback also hides the controller so the video is not covered.
    private val playerControlsDispatcher = object : DefaultControlDispatcher() {
        override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
            val dispatched = super.dispatchSetPlayWhenReady(player, playWhenReady)
            hideAnimatePlayerOverlay()
            if (playWhenReady) {
                hideAnimatePlayerOverlay()
                playerView.hideController()
            }
            return dispatched
        }
    }

    // This is the play button drawn over the thumbnail before playback starts; taps on it, not on
    // the player controls, start the first playback.
    private val dummyPlayImageView = ImageView(context).also {
        it.setBackgroundResource(R.drawable.circle_transparent_black)
        it.scaleType = ImageView.ScaleType.CENTER
        it.setLeftPadding(it.dip(4))
    }

    // The play button is added last, so the FrameLayout draws it above the player view and
    // receives its taps first.
    init {
        addPlayerView()
        addImagethumbToOverlayView()
        setCustomPlayerControlsDispatcher()
        initDummyPlayImgView()
    }

    private fun initDummyPlayImgView() {
        val playIconSize = resources.getDimension(R.dimen.player_play_icon_size).toInt()
        addView(dummyPlayImageView, FrameLayout.LayoutParams(playIconSize, playIconSize).apply { gravity = Gravity.CENTER })
        setImageResource(dummyPlayImageView, R.drawable.ic_play)
        dummyPlayImageView.setSafeClickListener(::handleDummyPlayClick)
    }

    private fun handleDummyPlayClick() {
        // The tag holds the URL set in bind, so bind must run before a tap; a null tag makes the
        // cast to String throw.
        playerProvider.invoke()?.play(getTag() as String, playerView)
        hideAnimatePlayerOverlay()
        playerView.hideController()
        dummyPlayImageView.visibility = View.GONE
    }

    // The fade only starts when the overlay is fully opaque, so repeated calls during or after a
    // fade do not restart it; it goes from alpha 1 to 0 over 350 ms.
    private fun hideAnimatePlayerOverlay() {
        if (playerView.overlayFrameLayout?.alpha == 1f) {
            playerView.overlayFrameLayout?.clearAnimation()
            playerView.overlayFrameLayout?.animate()?.alpha(0f)?.setDuration(350)?.start()
        }
    }

    private fun setCustomPlayerControlsDispatcher() {
        playerView.setControlDispatcher(playerControlsDispatcher)
    }

    // A view can have only one parent, so the thumbnail is removed from this layout before it is
    // added to the overlay frame, where it covers the video and fades with the overlay.
    private fun addImagethumbToOverlayView() {
        removeView(imageView)
        playerView.overlayFrameLayout?.addView(imageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    private fun addPlayerView() {
        addView(playerView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        playerView.useArtwork = true
        playerView.setBackgroundColor(Color.BLACK)
        playerView.visibility = View.VISIBLE
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
    }


    // The URL is kept in the tag so that handleDummyPlayClick can hand the same source to the
    // player.
    override fun bind(mediaThumbedItem: MediaThumbedItem, glide: RequestManager) {
        super.bind(mediaThumbedItem, glide)
        val videoUrl = getVideoUrl(mediaThumbedItem)
        tag = videoUrl
        playerProvider.invoke()?.prepare(videoUrl)
    }

    // Remote items provide a separate video URI; any other item plays from its own uri.
    private fun getVideoUrl(item: MediaThumbedItem) =
        when(item){
            is RemoteMediaThumbedItem -> item.getRemoteVideoUri()
            else -> item.uri
        }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pausePlayback()
    }

    // Clearing the player unbinds it from this PlayerView, leaving the player free to be bound to
    // another view by a later play call.
    private fun pausePlayback() {
        playerProvider.invoke()?.pauseCurrentPlayback()
        playerView.player = null
    }

    // These steps reset a page that is shown again: controls hidden, thumbnail fully visible and
    // the play button back, so the next play tap can fade the overlay again.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        playerView.hideController()
        playerView.overlayFrameLayout?.alpha = 1f
        dummyPlayImageView.visibility = View.VISIBLE
    }
}
