package wix.com.mediamanager.imagedit

import android.net.Uri

/**
 * What ImageEditor reports when its editor returns.
 */
interface ImageEditResult {
    fun onImageEditSuccess(uri: Uri?)
    fun onImageEditAbort()
}
