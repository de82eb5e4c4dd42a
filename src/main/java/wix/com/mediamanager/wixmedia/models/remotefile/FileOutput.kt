/*
 * Gson-mapped renditions of a file: image and video lists are typed, while adaptive_video and
 * storyboard entries stay untyped Any.
 */
package wix.com.mediamanager.wixmedia.models.remotefile

import com.google.gson.annotations.SerializedName

data class FileOutput(
    @SerializedName("adaptive_video")
    val adaptiveVideo: List<Any>,
    @SerializedName("image")
    val image: List<Image>,
    @SerializedName("storyboard")
    val storyboard: List<Any>,
    @SerializedName("video")
    val video: List<Video>
)
