/*
 * Compresses a video with the Transcoder library and adapts its callback listener to an RxJava
 * Single. compressVideo runs the work on the computation scheduler, delivers on the Android main
 * thread and maps any error to a Failed result, so subscribers receive only result values. The
 * listener forwards scaled progress to the base class, emits the success result on completion and
 * an error on failure. The chosen scale factor caps the output dimensions.
 */
package wix.com.mediamanager.videocompression

import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener
import com.otaliastudios.transcoder.TranscoderOptions
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

internal class TranscoderVideoCompressor : AbsVideoCompressor() {
    /**
     * onErrorReturn comes last, so errors from the transcoder, the listener or the scale lookup
     * all become createFailedResult with the exception attached.
     */
    override fun compressVideo(request: AbsVideoCompressor.Companion.VideoCompressionRequest): Single<AbsVideoCompressor.Companion.VideoCompressionResult> {
        return compressVideoInSingle(request)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { createFailedResult(request, it) }
    }

    private fun compressVideoInSingle(request: AbsVideoCompressor.Companion.VideoCompressionRequest): Single<AbsVideoCompressor.Companion.VideoCompressionResult> {
        return Single.create { emitter ->
            val listener = object : TranscoderListener {
                override fun onTranscodeProgress(progress: Double) {
                    // The library reports a fraction, so 0.42 becomes 42.0; anything outside 0 to
                    // 100 is dropped, so postProgress never throws from here.
                    val progressInPercents = progress * 100
                    if (progressInPercents in 0.0..100.0) {
                        postProgress(progressInPercents)
                    }
                }

                override fun onTranscodeCompleted(successCode: Int) = emitter.onSuccessSafety(createSuccessResult(request))

                override fun onTranscodeCanceled() {}

                override fun onTranscodeFailed(exception: Throwable) = emitter.onErrorSafety(exception)
            }

            // A throw while building the options, including one for an unsupported scale factor,
            // is routed to the emitter instead of escaping Single.create.
            try {
                Transcoder
                        .into(request.outputFilePath)
                        .addDataSource(request.inputFilePath)
                        .setVideoTrackScaleFactor(request.scaleFactor)
                        .setListener(listener)
                        .transcode()
            } catch (exception: Exception) {
                emitter.onErrorSafety(exception)
            }
        }
    }

    private fun TranscoderOptions.Builder.setVideoTrackScaleFactor(factor: VideoScaleFactor): TranscoderOptions.Builder {
        // OriginVideoScale keeps the library's default video strategy; any other factor caps the
        // output, e.g. P1280x720VideoScale gives atMost(720, 1280).
        if (factor != OriginVideoScale) {
            setVideoTrackStrategy(DefaultVideoStrategy
                    .atMost(atMostMinor(factor), atMostMajor(factor))
                    .build())
        }

        return this
    }

    companion object {
        /**
         * Skips delivery once the subscriber has disposed, so a late transcoder callback does
         * nothing.
         */
        private fun <T : Any> SingleEmitter<T>.onSuccessSafety(value: T) {
            if (!this.isDisposed) {
                this.onSuccess(value)
            }
        }

        private fun SingleEmitter<*>.onErrorSafety(e: Throwable) {
            if (!this.isDisposed) {
                this.onError(e)
            }
        }

        /**
         * Factors outside these five throw IllegalArgumentException, which the try block in
         * compressVideoInSingle turns into a Failed result.
         */
        private fun atMostMajor(factor: VideoScaleFactor): Int {
            return when (factor) {
                P640x480VideoScale -> 640
                P1280x720VideoScale -> 1280
                P3840x2160VideoScale -> 3840
                P1920x1080VideoScale -> 1920
                P960x540VideoScale -> 960
                else -> throw IllegalArgumentException()
            }
        }

        private fun atMostMinor(factor: VideoScaleFactor): Int {
            return when (factor) {
                P640x480VideoScale -> 480
                P1280x720VideoScale -> 720
                P3840x2160VideoScale -> 2160
                P1920x1080VideoScale -> 1080
                P960x540VideoScale -> 540
                else -> throw IllegalArgumentException()
            }
        }
    }
}

/**
 * TranscoderVideoCompressor is the one compressor, so callers get it through this factory.
 */
fun createVideoCompressor(): AbsVideoCompressor = TranscoderVideoCompressor()
