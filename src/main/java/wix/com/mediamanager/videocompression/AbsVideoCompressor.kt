/*
 * Defines the contract for video compressors: a subclass turns a request into a single result
 * whose state is done, failed or rejected by OS version, and reports progress along the way.
 * Subclasses call postProgress while working and build their result with the protected helpers,
 * which copy the request's media item and, on success, its output path. Progress goes into one
 * subject per compressor instance, so every compression running on that instance feeds the same
 * observable.
 */
package wix.com.mediamanager.videocompression

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.PublishSubject
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

abstract class AbsVideoCompressor {
    companion object {
        sealed class VideoCompressionState {
            object RejectedByOSVersion : VideoCompressionState()
            object Done : VideoCompressionState()
            object Failed : VideoCompressionState()
        }

        /**
         * Width and height are read from the media item on each access rather than stored in the
         * request.
         */
        class VideoCompressionRequest(val inputFilePath: String,
                                      val outputFilePath: String,
                                      val scaleFactor: VideoScaleFactor,
                                      val mediaItem: MediaThumbedItem) {
            val width: Int
                get() = mediaItem.width

            val height: Int
                get() = mediaItem.height
        }

        class VideoCompressionResult(val mediaItem: MediaThumbedItem,
                                     val stateOfCompression: VideoCompressionState,
                                     val compressedVideoPath: String? = null,
                                     val exception: Throwable? = null)
    }

    /**
     * A PublishSubject replays nothing, so a subscriber sees only progress posted after it
     * subscribes.
     */
    private val progressSubject: PublishSubject<Double> = PublishSubject.create()

    abstract fun compressVideo(request: VideoCompressionRequest): Single<VideoCompressionResult>

    fun cancelVideoCompression(): Unit = throw NotImplementedError()

    protected fun postProgress(progress: Double) {
        // Expects percents, not fractions: 0.5 passes as half a percent, while 150.0 throws.
        if (progress < 0.0 || progress > 100.0) {
            throw IllegalArgumentException("Progress should be in percents from 0 to 100!")
        }

        progressSubject.onNext(progress)
    }

    fun getCompressionProgressObservable(): Observable<Double> {
        return progressSubject
    }

    protected fun createRejectByOSVersionResult(request: VideoCompressionRequest): VideoCompressionResult {
        return VideoCompressionResult(
                mediaItem = request.mediaItem,
                stateOfCompression = VideoCompressionState.RejectedByOSVersion
        )
    }

    protected fun createSuccessResult(request: VideoCompressionRequest): VideoCompressionResult {
        return VideoCompressionResult(request.mediaItem, VideoCompressionState.Done, request.outputFilePath)
    }

    protected fun createFailedResult(request: VideoCompressionRequest, exception: Throwable? = null): VideoCompressionResult {
        return VideoCompressionResult(request.mediaItem, VideoCompressionState.Failed, null, exception)
    }
}
