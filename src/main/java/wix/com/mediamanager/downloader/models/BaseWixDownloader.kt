package wix.com.mediamanager.downloader.models

/**
 * The default clear and isCompleted do nothing and report false, so implementations override them
 * only when they track state.
 */
interface BaseWixDownloader{
    /**
     * Will return false if it fails to cancel the download
     */
    fun cancelDownloadById(downloadId: Long): Boolean
    /**
     * Starts a download and returns its download id.
     */
    fun download(url: String,ext:String, downloadProgressCallback: (Long, Float) -> Unit, completionCallback: (Long) -> Unit):Long

    /**
     * Returns the local path of the file for the given download id, or null if it is unknown.
     */
    fun getLocalPathForDownloadId(downloadId:Long):String?

    fun clear() {
    }

    fun isCompleted(downloadId:Long):Boolean{
        return false
    }

}
