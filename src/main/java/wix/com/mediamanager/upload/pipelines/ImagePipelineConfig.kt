/*
 * Holds the output quality, the target long edge in pixels and the cache root for ImagePipeline,
 * with createConfig taking the cache root from the context.
 */
package wix.com.mediamanager.upload.pipelines

import android.content.Context
import java.io.File
import wix.com.mediamanager.util.getImagePipelineCacheDirectory

data class ImagePipelineConfig(
    val quality: Int = 100,
    val requestedLongEdge: Int = 1500,
    val cacheDir: File,
) {
    companion object {
        /**
         * The values are passed positionally, so their order must match the constructor's quality,
         * requestedLongEdge, cacheDir.
         */
        fun createConfig(
            context: Context,
            requestedLongEdge: Int = 1500,
            quality: Int = 100,
            cacheDir: File = getImagePipelineCacheDirectory(context)
        ): ImagePipelineConfig {
            return ImagePipelineConfig(
                quality,
                requestedLongEdge,
                cacheDir
            )
        }
    }
}
