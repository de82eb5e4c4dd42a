/*
 * Holds the settings for one media picker session as a data class whose fields can all be
 * reassigned. It has a no-argument constructor that fills every required field with an empty or
 * zero value, and a shared DEFAULT_OPTIONS built from it. RemoteMediaTypes turns local filter
 * labels and picked items into remote type strings. Equality and hashing look at only four fields.
 * toMap exports a subset keyed as in the JSON form, with maxLongEdgeSize under imageResize to
 * match its serialized name.
 */
package wix.com.mediamanager.commons.models

import android.graphics.Color
import android.webkit.MimeTypeMap
import com.google.gson.annotations.SerializedName
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

data class MediaOptions constructor(
    var allowMultipleSelection: Boolean = false,

    var mediaType: String,

    var selectionModeEnabled: Boolean,

    var dominantColor: Int,

    var dominantBgColor: Int,

    var userId: String,

    var businessId: String,

    @SerializedName("imageResize")
    var maxLongEdgeSize: Int = 1500,

    var multiSelectLimit: Int = DEFAULT_MULTI_SELECTION_LIMIT,

    var componentId: String? = null,

    var siteless : Boolean = false,

    var sessionId : String,

    var defaultVideoQuality : Int = -1,

    var selectVideoQualityTipShown: Boolean = false,

    var folderId: String? = null

) {

    /**
     * Arguments are positional, so reordering the primary constructor's parameters would silently
     * shift these values. Here componentId gets an empty string rather than null, and folderId
     * keeps its null default.
     */
    constructor() : this(false, "", false, 0, Color.parseColor("#C7EBD6"), "", "", 1500, DEFAULT_MULTI_SELECTION_LIMIT, "", false, "", -1, false)

    object RemoteMediaTypes {
        const val VID: String = "video"
        const val PIC: String = "picture"
        const val SEC_VID: String = "secure_video"
        const val SEC_PIC: String = "secure_picture"
        const val ALL: String = "picture,video"
        const val DOCUMENT: String = "document"

        // "Photos", "Videos" and "All" map to the remote strings. Any other value passes through
        // unchanged, so "document" stays "document".
        fun fromLocalMediaType(type: String): String {
            return when (type) {
                "Photos" -> PIC
                "Videos" -> VID
                "All" -> ALL
                else -> type
            }
        }

        // The video flag wins first. Items not picked as raw files are always PIC. Raw files are
        // classified by the MIME type guessed from their file name's extension.
        fun fromMediaThumb(mediaThumbedItem: MediaThumbedItem): String {
            return if (mediaThumbedItem.isVideo) {
                VID
            } else {
                if (mediaThumbedItem.selectedAsRawFile) {
                    // Takes the text after the last dot, so "clip.final.mp4" gives "mp4". A name
                    // with no dot yields the whole name as the extension.
                    val fileExtension = mediaThumbedItem.displayFilename().split(".").last()
                    val mimeType: String? =
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                    // An extension with no known MIME type falls through to DOCUMENT, as does any
                    // non-image, non-video type.
                    if (mimeType != null) {
                        return if (mimeType.startsWith("image/")) {
                            PIC
                        } else if (mimeType.startsWith("video/")) {
                            VID
                        } else {
                            DOCUMENT
                        }
                    } else {
                        DOCUMENT
                    }
                } else {
                    PIC
                }
            }
        }

        // Accepts null and returns false for it; both plain and secure video count.
        fun isVideoType(str:String?) : Boolean = str == VID || str == SEC_VID
    }

    /**
     * Only allowMultipleSelection, mediaType, userId and businessId are compared. Two options that
     * differ in sessionId, folderId or colors are equal, which replaces the data class's all-field
     * equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as MediaOptions

        if (allowMultipleSelection != other.allowMultipleSelection) return false
        if (mediaType != other.mediaType) return false
        if (userId != other.userId) return false
        if (businessId != other.businessId) return false

        return true
    }

    /**
     * Hashes the same four fields as equals, so equal options always share a hash code.
     */
    override fun hashCode(): Int {
        var result = allowMultipleSelection.hashCode()
        result = 31 * result + mediaType.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + businessId.hashCode()
        return result
    }

    /**
     * Leaves out multiSelectLimit, sessionId and folderId. A null componentId is exported as an
     * empty string.
     */
    fun toMap() = mapOf(
        "allowMultipleSelection" to allowMultipleSelection,
        "mediaType" to mediaType,
        "selectionModeEnabled" to selectionModeEnabled,
        "dominantColor" to dominantColor,
        "dominantBgColor" to dominantBgColor,
        "userId" to userId,
        "businessId" to businessId,
        "imageResize" to maxLongEdgeSize,
        "componentId" to componentId.orEmpty(),
        "siteless" to siteless,
        "defaultVideoQuality" to defaultVideoQuality,
        "selectVideoQualityTipShown" to selectVideoQualityTipShown
    )

    /**
     * Lists every field, including those ignored by equals, so two equal options can print
     * differently.
     */
    override fun toString(): String {
        return "MediaOptions(allowMultipleSelection=$allowMultipleSelection, mediaType=$mediaType, selectionModeEnabled=$selectionModeEnabled, dominantColor=$dominantColor, dominantBgColor=$dominantBgColor, userId=$userId, businessId=$businessId, maxLongEdgeSize=$maxLongEdgeSize, multiSelectLimit=$multiSelectLimit, componentId=$componentId, siteless=$siteless, sessionId=$sessionId, defaultVideoQuality=$defaultVideoQuality, selectVideoQualityTipShown=$selectVideoQualityTipShown, folderId=$folderId)"
    }


    companion object {
        /**
         * Used both as the parameter default and by the no-argument constructor.
         */
        private const val DEFAULT_MULTI_SELECTION_LIMIT = -1

        /**
         * Built once, on first access. Its fields are var, so a change made through this instance
         * is seen by every caller that reads DEFAULT_OPTIONS.
         */
        val DEFAULT_OPTIONS: MediaOptions by lazy { MediaOptions() }
    }
}
