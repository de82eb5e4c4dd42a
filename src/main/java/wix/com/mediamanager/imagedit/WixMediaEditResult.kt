package wix.com.mediamanager.imagedit

import android.net.Uri

/**
 * What WixMediaEditor reports: the edited (and resized) image with its size, or a cancel.
 */
interface WixMediaEditResult {
    fun onMediaEdited(newUri: Uri, newWidth: Int, newHeight: Int)
    fun onMediaEditCanceled()
}
