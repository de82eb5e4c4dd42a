/*
 * Gson model for a folder listing response: a timestamp, the folders as RemoteFolderAlbum records,
 * and a cursor string.
 */
package wix.com.mediamanager.wixmedia.models

import com.google.gson.annotations.SerializedName

data class FoldersResponseObj(@SerializedName("ts") val ts : Int,
                         @SerializedName("folders") val folders: List<RemoteFolderAlbum>,
                         @SerializedName("cursor") val cursor : String)
