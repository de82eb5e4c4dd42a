/*
 * Models each stage of an upload as a sealed state bound to an upload id. Every subclass fixes two
 * labels: statusUID, which fromUID maps back into a fresh state, and jsStatus, a shorter lowercase
 * name. Only Uploading, Error and Completed carry extra data, and each subclass's toString puts
 * its own details before the base text.
 */
package wix.com.mediamanager.upload.models

sealed class UploadState(

        val uploadId: Long,
        val statusUID: String,
        val jsStatus: String
) {
    companion object {

        /**
         * Status UIDs passed to the base constructor and matched in fromUID; each subclass uses
         * exactly one.
         */
        const val PENDING = "FileUploadStatusPending"
        const val UPLOADING = "FileUploadStatusInProgress"
        const val ERROR = "FileUploadStatusFailed"
        const val COMPLETED = "FileUploadStatusDone"
        const val NONE = "FileUploadStatusNone"
        const val CANCELED = "FileUploadStatusCanceled"
        const val REMOVED = "FileUploadStatusRemoved"

        /**
         * Builds a new state from a UID: Uploading starts at progress 0, Error and Completed carry
         * null, and an unknown UID yields null.
         */
        fun fromUID(statusUID: String, uploadId: Long) = when (statusUID) {
            PENDING -> Pending(uploadId)
            UPLOADING -> Uploading(uploadId, 0)
            ERROR -> Error<Exception>(uploadId, null)
            COMPLETED -> Completed<Any>(uploadId, null)
            NONE -> None(uploadId)
            CANCELED -> Canceled(uploadId)
            REMOVED -> Removed(uploadId)
            else -> null
        }
    }

    class None(uploadId: Long) : UploadState(
            uploadId = uploadId,
            statusUID = NONE,
            jsStatus = "none") {

        override fun toString(): String {
            return "None() ${super.toString()}"
        }
    }

    class Pending(uploadId: Long) : UploadState(
            uploadId = uploadId,
            statusUID = PENDING,
            jsStatus = "pending") {

        override fun toString(): String {
            return "Pending() ${super.toString()}"
        }
    }

    class Removed(uploadId: Long) : UploadState(
            uploadId = uploadId,
            statusUID = REMOVED,
            jsStatus = "removed") {

        override fun toString(): String {
            return "Removed() ${super.toString()}"
        }
    }

    class Canceled(uploadId: Long) : UploadState(
            uploadId = uploadId,
            statusUID = CANCELED,
            jsStatus = "canceled") {

        override fun toString(): String {
            return "Canceled() ${super.toString()}"
        }
    }

    /**
     * Progress is a var, so one instance can be updated in place.
     */
    class Uploading(uploadId: Long, var progress: Int) : UploadState(
            uploadId = uploadId,
            statusUID = UPLOADING,
            jsStatus = "inProgress") {

        override fun toString(): String {
            return "Uploading(progress=$progress) ${super.toString()}"
        }
    }

    class Error<out T : Exception>(uploadId: Long, val error: T?) : UploadState(
            uploadId = uploadId,
            statusUID = ERROR,
            jsStatus = "failed") {

        /**
         * Prints the message of the error's cause rather than of the error itself, so it shows
         * null when there is no cause.
         */
        override fun toString(): String {
            return "Error(error=${error?.cause?.message}) ${super.toString()}"
        }
    }

    class Completed<out T>(uploadId: Long, val data: T?) : UploadState(
            uploadId = uploadId,
            statusUID = COMPLETED,
            jsStatus = "done") {

        override fun toString(): String {
            return "Completed(data=$data) ${super.toString()}"
        }
    }

    /**
     * Subclasses append this text; for example, Uploading(7, 40) prints "Uploading(progress=40)
     * UploadState(uploadId=7)".
     */
    override fun toString(): String {
        return "UploadState(uploadId=$uploadId)"
    }
}
