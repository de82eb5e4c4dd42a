/*
 * Shared Glide request options and error text: the defaults cache every resource on disk and
 * prefer ARGB_8888 decoding, and previews add a black placeholder and fit-center scaling on top of
 * them.
 */
package wix.com.mediamanager.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions

private const val THUMB_FACTOR = 0.1f
private val FIT_CENTER_TRANS = FitCenter()
val BLACK_PLACE_HOLDER = ColorDrawable(Color.BLACK)

fun getDefaultRequestOptions(): RequestOptions =
    RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .format(DecodeFormat.PREFER_ARGB_8888)

fun getDefaultPreviewRequestOptions(): RequestOptions =
    getDefaultRequestOptions()
        .placeholder(BLACK_PLACE_HOLDER)
        .transform(FIT_CENTER_TRANS)
        .downsample(DownsampleStrategy.FIT_CENTER)

/**
 * Falls back to the exception's string form when it has no message; a null error gives "null".
 */
fun extractErrorReason(error: GlideException?): String = error?.message ?: error.toString()
