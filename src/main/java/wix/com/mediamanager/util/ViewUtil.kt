package wix.com.mediamanager.util

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import java.io.File
import wix.com.mediamanager.ProgressAnimStringCache

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun getScreenWidthInDP(context: Context): Float =
    context.resources.displayMetrics.run { widthPixels / density }

/**
 * Where the image pipeline writes its resized copies; created when missing.
 */
fun getImagePipelineCacheDirectory(context: Context): File =
    File(context.cacheDir, "image_pipeline").apply { mkdirs() }

/**
 * The looping spinner shown while a preview page loads.
 */
fun createMediaThumbPageProgressBar(context: Context): LottieAnimationView = LottieAnimationView(context).apply {
    repeatCount = LottieDrawable.INFINITE
    repeatMode = LottieDrawable.RESTART
    setAnimationFromJson(ProgressAnimStringCache.getIndeterminateProgressAnimString(), null)
}
