/*
 * Holds a batch identifier, its item count and its shared media type.
 */
package wix.com.mediamanager.mediaitem.models

data class BatchMetaData(val batchUID: String,
                         val batchCount: Int,
                         val batchMediaType: MediaItemType)
