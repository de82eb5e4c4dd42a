/*
 * Plays URLs through one ExoPlayer by adding each prepared URL as a window of a single
 * concatenated source and seeking to that window on play. The player is prepared once on that
 * source at construction, and prepare must succeed for a URL before play accepts it. preparedUrls
 * maps each URL to its window position. play re-prepares after a playback error, binds the given
 * PlayerView and records the current URL, while release frees the player and empties all state.
 */
package wix.com.mediamanager.wixmedia.player

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import java.util.LinkedHashMap

import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.extensions.isValidUrlOrLocalPath

class WixMediaPlayer(context: Context, private val exoPlayer: ExoPlayer) {
    private var currentlyPlayingUrl = ""
    private val dataSourceFactory: DataSource.Factory
    private val dynamicMediaSource: ConcatenatingMediaSource
    /**
     * Each index is the URL's position in dynamicMediaSource, and entries are only added one by
     * one or cleared all together with the source in release.
     */
    private val preparedUrls: MutableMap<String, Int>
    private var isPlaying = false

    init {
        dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, USER_AGENT_APP_NAME))
        dynamicMediaSource = ConcatenatingMediaSource()
        preparedUrls = LinkedHashMap()
        exoPlayer.prepare(dynamicMediaSource)
    }

    fun prepare(url: String): Boolean {
        if (!url.isValidUrlOrLocalPath()) {
            return false
        }

        val indexInList: Int = if (preparedUrls.containsKey(url)) preparedUrls[url]!! else KEY_NOT_FOUND
        // A known URL is reused only while its index still falls inside the concatenation.
        if (indexInList != KEY_NOT_FOUND && indexInList < dynamicMediaSource.size) {
            log("already prepared :$url", tag = TAG)
            return true
        }

        log("preparing $url", tag = TAG)

        addMediaSource(url)
        return true

    }

    private fun addMediaSource(url: String) {
        val source = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
        // The next index is the map size, so after two URLs at 0 and 1 the third gets 2.
        val index = preparedUrls.size

        dynamicMediaSource.addMediaSource(source)
        preparedUrls[url] = index
    }

    fun release() {
        // stop is skipped when the player is already idle.
        if (exoPlayer.playbackState != Player.STATE_IDLE) {
            exoPlayer.stop()
        }
        exoPlayer.release()
        currentlyPlayingUrl = ""
        preparedUrls.clear()
        dynamicMediaSource.clear()
        isPlaying = false
    }

    fun isCurrentlyPlaying(newUrl: String): Boolean {
        return currentlyPlayingUrl == newUrl
    }

    fun play(url: String, playerView: PlayerView): Boolean {
        if (!preparedUrls.containsKey(url)) {
            return false
        }
        checkForErrorAndReprepare()

        val indexToPlay = preparedUrls[url]!!
        // Playback is held off while the view is bound and the seek is issued, then turned back on
        // once the target window is chosen.
        exoPlayer.playWhenReady = false
        playerView.player = exoPlayer
        // A URL added since the player's last timeline update is not in its timeline yet, and
        // seeking there would throw, so the seek waits for the update that brings it.
        if (indexToPlay < exoPlayer.currentTimeline.windowCount) {
            exoPlayer.seekTo(indexToPlay, 0)
        } else {
            exoPlayer.addListener(object : Player.Listener {
                override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                    if (indexToPlay < timeline.windowCount) {
                        // The listener removes itself once the window exists, so later timeline
                        // updates do not seek again.
                        exoPlayer.removeListener(this)
                        exoPlayer.seekTo(indexToPlay, 0)
                    }
                }
            })
        }
        exoPlayer.playWhenReady = true

        currentlyPlayingUrl = url
        isPlaying = true
        return true
    }

    private fun checkForErrorAndReprepare() {
        if (exoPlayer.playbackError != null) {
            // stop(true) resets the player so that prepare can start it again on the same
            // concatenation.
            exoPlayer.stop(true)
            exoPlayer.prepare(dynamicMediaSource)
        }
    }

    fun isPlaying(): Boolean {
        return isPlaying
    }

    fun pauseCurrentPlayback() {
        // This flag follows only calls to play and pause, not the player's actual state.
        isPlaying = false
        exoPlayer.playWhenReady = false
    }

    companion object {
        private const val USER_AGENT_APP_NAME = "react-media-manager"
        private const val KEY_NOT_FOUND = -1
        private const val TAG = "mm-exoplayer"
    }
}
