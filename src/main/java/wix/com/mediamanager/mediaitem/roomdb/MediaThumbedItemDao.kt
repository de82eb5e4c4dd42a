/*
 * Reads and writes rows of the single upload table, keyed by the item id. Both delete forms remove
 * nothing when no row matches.
 */
package wix.com.mediamanager.mediaitem.roomdb

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

/**
 * The stored uploads. Every call blocks, so none may run on the main thread.
 */
@Dao
interface MediaThumbedItemDao {

    @Insert
    fun insert(mediaThumbedItem: MediaThumbedItem)

    @Delete
    fun delete(mediaThumbedItem: MediaThumbedItem)

    @Update
    fun update(item: MediaThumbedItem)

    @Query("DELETE FROM `media-thumbed-item` WHERE id=:uploadId")
    fun delete(uploadId: Long)

    @Query("SELECT * From `media-thumbed-item`")
    fun getAll(): List<MediaThumbedItem>

    /**
     * Returns a list, not a nullable item: it is empty when the id is absent and holds at most one
     * row, since id is the primary key.
     */
    @Query("Select * FROM `media-thumbed-item` WHERE id=:uploadId")
    fun getById(uploadId: Long): List<MediaThumbedItem>
}
