/*
 * Converts BatchMetaData to and from one string of "key=value" entries joined by semicolons, such
 * as "batchUID=abc;batchCount=3;batchMediaType=" followed by the type's biKey. The writer always
 * emits the three keys in a fixed order. The reader splits on the separator and looks keys up by
 * name, so entry order does not matter when reading.
 */
package wix.com.mediamanager.mediaitem.roomdb

import wix.com.mediamanager.mediaitem.models.BatchMetaData
import wix.com.mediamanager.mediaitem.models.MediaItemType

class BatchMediaDataTypeConverter {

    fun batchMetaDataToString(data: BatchMetaData?): String? {
        if (data == null) return null
        return "$BATCH_UID=${data.batchUID}$SEPARATOR$BATCH_COUNT=${data.batchCount}$SEPARATOR$BATCH_MEDIA_TYPE=${data.batchMediaType.biKey}"
    }

    fun stringToBatchMetaData(data: String?): BatchMetaData? {
        if (data.isNullOrBlank()) return null
        // If a key is missing, the cast of null to String throws. A count that is not an integer
        // makes parseInt throw.
        val map = data.split(SEPARATOR).metaDataListToMap()
        return if (map.isEmpty()) null else BatchMetaData(
            batchUID = map[BATCH_UID] as String,
            batchCount = Integer.parseInt(map[BATCH_COUNT] as String),
            batchMediaType = MediaItemType.fromBiKey(map[BATCH_MEDIA_TYPE] as String),
        )
    }

    // Each entry is "key=value"; an entry without '=' maps to itself on both sides.
    private fun List<String>.metaDataListToMap() = associate {
        it.substringBefore('=') to it.substringAfter('=')
    }

    /**
     * These names are the keys written into the stored string, so changing any of them stops older
     * strings from being read back.
     */
    private companion object {
        @Deprecated("Method is for test purposes only")
        private const val BATCH_UID = "batchUID"

        @Deprecated("Method is for test purposes only")
        private const val BATCH_COUNT = "batchCount"

        @Deprecated("Method is for test purposes only")
        private const val BATCH_MEDIA_TYPE = "batchMediaType"

        @Deprecated("Method is for test purposes only")
        private const val SEPARATOR = ";"
    }
}
