/*
 * Loads a URI into an ImageView through a supplied Glide RequestManager with a 250 ms cross-fade.
 * loadImage builds options from the shared defaults, then picks a bitmap or drawable request so
 * the transition type matches the resource, and starts it into the view.
 */
package wix.com.mediamanager.util

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import wix.com.mediamanager.commons.log

private fun getCrossFadeTransition(): DrawableTransitionOptions = DrawableTransitionOptions.withCrossFade(250)

private fun getCrossFadeBitmapTransition(): BitmapTransitionOptions = BitmapTransitionOptions.withCrossFade(250)

/**
 * asBitmap selects the request type and also skips the 128 pixel override when no transformations
 * are given.
 */
fun ImageView.loadImage(fileUri: Uri, glide:RequestManager, asBitmap:Boolean = false, vararg transformations: Transformation<Bitmap>) {
    log("loadImage() - fileUri:${fileUri}")

    val requestOptions = createRequestOptions(asBitmap, *transformations)
    loadWithParams(glide, fileUri, requestOptions, asBitmap).into(this)
}

// Without transformations, non-bitmap loads are downscaled to the default thumbnail size
private fun createRequestOptions(asBitmap: Boolean = false,
                                 vararg transformations: Transformation<Bitmap>): RequestOptions {

    var requestOptions = getDefaultRequestOptions()
    // Transformations take precedence over the size override, so a transformed drawable load keeps
    // the size Glide derives from the view.
    if (transformations.isNotEmpty()) {
        requestOptions = requestOptions.transform(*transformations)
    } else if (!asBitmap) {
        requestOptions = requestOptions.override(128)
    }
    return requestOptions
}

private fun loadWithParams(glide: RequestManager, fileUri: Uri, requestOptions: RequestOptions, asBitmap: Boolean): RequestBuilder<*> {
    // Bitmap requests take BitmapTransitionOptions and drawable requests
    // DrawableTransitionOptions, hence two branches; the wildcard return type lets callers call
    // into either way.
    val glideBuilder = if (asBitmap) {
        glide.asBitmap()
            .load(fileUri)
            .apply(requestOptions)
            .transition(getCrossFadeBitmapTransition())
    } else {
        glide.load(fileUri)
            .apply(requestOptions)
            .transition(getCrossFadeTransition())
    }
    return glideBuilder
}

/**
 * Same choice as the Uri overload, but loading an in-memory Bitmap.
 */
private fun loadWithParams(glide: RequestManager, bitmap: Bitmap, requestOptions: RequestOptions, asBitmap: Boolean): RequestBuilder<*> {
    val glideBuilder = if (asBitmap) {
        glide.asBitmap()
            .load(bitmap)
            .apply(requestOptions)
            .transition(getCrossFadeBitmapTransition())
    } else {
        glide.load(bitmap)
            .apply(requestOptions)
            .transition(getCrossFadeTransition())
    }
    return glideBuilder
}
