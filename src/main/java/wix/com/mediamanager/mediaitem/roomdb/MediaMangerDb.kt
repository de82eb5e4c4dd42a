package wix.com.mediamanager.mediaitem.roomdb

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

/**
 * The uploads database. Room.databaseBuilder builds MediaMangerDb_Impl, found by its name.
 */
@Database(entities = [MediaThumbedItem::class], version = 12)
@TypeConverters(BatchMediaDataTypeConverter::class)
abstract class MediaMangerDb : RoomDatabase() {
    abstract fun mediaThumbedItemDao(): MediaThumbedItemDao
}

/**
 * Each step adds the columns MediaThumbedItem gained at that version (its constructor grew at the
 * end), so a table of any version from 3 on ends as the version 12 one, keeping its rows. NOT NULL
 * columns take the constructor's default for the rows already there.
 */
private fun addColumns(from: Int, vararg columns: String): Migration = object : Migration(from, from + 1) {
    override fun migrate(db: SupportSQLiteDatabase) {
        columns.forEach { db.execSQL("ALTER TABLE `${MediaThumbedItem.TABLE_NAME}` ADD COLUMN $it") }
    }
}

val MIGRATION_3_4 = addColumns(3, "`uploadState` TEXT NOT NULL DEFAULT 'FileUploadStatusNone'")
val MIGRATION_4_5 = addColumns(4, "`sessionId` TEXT NOT NULL DEFAULT ''")
val MIGRATION_5_6 = addColumns(5, "`batchMetaData` TEXT")
val MIGRATION_6_7 = addColumns(6, "`source` TEXT NOT NULL DEFAULT ''")
val MIGRATION_7_8 = addColumns(7, "`compressedVideoPath` TEXT")
val MIGRATION_8_9 = addColumns(8, "`uploadUrl` TEXT", "`uploadToken` TEXT")
val MIGRATION_9_10 = addColumns(9, "`compressedVideoQuality` INTEGER")
val MIGRATION_10_11 = addColumns(10, "`folderId` TEXT")
val MIGRATION_11_12 = addColumns(11, "`selectedAsRawFile` INTEGER NOT NULL DEFAULT 0", "`filename` TEXT", "`filesize` INTEGER")
