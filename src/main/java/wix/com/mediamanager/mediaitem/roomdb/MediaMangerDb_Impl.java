/*
 * Opens the uploads SQLite database and hands out its single DAO. createOpenHelper wires a
 * RoomOpenHelper delegate into the configured helper factory. A new file gets createAllTables. An
 * older file runs the configured migrations or, when allowed, dropAllTables followed by
 * createAllTables, and either way onValidateSchema checks the result before onOpen records the
 * connection. createInvalidationTracker lets observers learn of writes to the one table,
 * clearAllTables empties it and compacts the file, and mediaThumbedItemDao builds the DAO lazily
 * under a lock.
 */
package wix.com.mediamanager.mediaitem.roomdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import wix.com.mediamanager.mediaitem.models.MediaThumbedItem;

/**
 * The Room database of MediaMangerDb, written in the shape Room's annotation processor gives it
 * (Room.databaseBuilder loads it by the name "MediaMangerDb_Impl"). One table, `media-thumbed-item`,
 * with the 27 columns MediaThumbedItemDao_Impl binds, at version 12.
 */
public final class MediaMangerDb_Impl extends MediaMangerDb {
  /**
   * Stored in room_master_table. Room compares it on open, so it changes only with the schema.
   */
  private static final String IDENTITY_HASH = "a6680385e025e7edb7aaf4915e710096";

  /**
   * Volatile so the unlocked read in mediaThumbedItemDao sees a fully built DAO published by
   * another thread.
   */
  private volatile MediaThumbedItemDao _mediaThumbedItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 12 must equal the @Database version, because RoomOpenHelper compares it with the file's
    // version to choose between create, migrate and destructive reset. The identity hash is passed
    // as both the current and the legacy hash checked against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a new file, so the version 12 table is made in one step without the ALTER
        // TABLE migrations. Its columns must match onValidateSchema, and the name needs backticks
        // because of its hyphens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `media-thumbed-item` (`id` INTEGER NOT NULL, `isVideo` INTEGER NOT NULL, `dateAdded` INTEGER NOT NULL, `albumName` TEXT NOT NULL, `videoDuration` INTEGER NOT NULL, `mimeType` TEXT NOT NULL, `videoUrl` TEXT, `businessId` TEXT NOT NULL, `uploadState` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `batchMetaData` TEXT, `source` TEXT NOT NULL, `compressedVideoPath` TEXT, `uploadUrl` TEXT, `uploadToken` TEXT, `compressedVideoQuality` INTEGER, `folderId` TEXT, `selectedAsRawFile` INTEGER NOT NULL, `filename` TEXT, `filesize` INTEGER, `duration` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `editedUri` TEXT, `uri` TEXT NOT NULL, `ratio` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the hash that later opens read back, so a schema changed without a version
        // change is refused.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(?, ?)", new Object[] {42, IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only for a destructive reset: every stored upload is lost, and the table is created
        // again afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `media-thumbed-item`");
        // mCallbacks is null when the builder got no callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the callbacks run, so a callback already sees the database as
        // open.
        mDatabase = _db;
        // Sets up the tracker's bookkeeping on this connection; without it, observers of the table
        // hear of no writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      /**
       * After a migration the table must hold exactly these columns (name, type affinity, NOT NULL,
       * primary key); otherwise Room refuses to open it.
       */
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 27, one per column. Each Column gives the name, type affinity, NOT NULL flag
        // and primary key position, which is 0 for non-key columns.
        final HashMap<String, TableInfo.Column> _columnsMediaThumbedItem = new HashMap<String, TableInfo.Column>(27);
        // id is the only key column, at position 1, matching PRIMARY KEY(`id`).
        _columnsMediaThumbedItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("isVideo", new TableInfo.Column("isVideo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("dateAdded", new TableInfo.Column("dateAdded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("albumName", new TableInfo.Column("albumName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("videoDuration", new TableInfo.Column("videoDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("mimeType", new TableInfo.Column("mimeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("businessId", new TableInfo.Column("businessId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("uploadState", new TableInfo.Column("uploadState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("batchMetaData", new TableInfo.Column("batchMetaData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("compressedVideoPath", new TableInfo.Column("compressedVideoPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("uploadUrl", new TableInfo.Column("uploadUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("uploadToken", new TableInfo.Column("uploadToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("compressedVideoQuality", new TableInfo.Column("compressedVideoQuality", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("folderId", new TableInfo.Column("folderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("selectedAsRawFile", new TableInfo.Column("selectedAsRawFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("filesize", new TableInfo.Column("filesize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("duration", new TableInfo.Column("duration", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("orientation", new TableInfo.Column("orientation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("editedUri", new TableInfo.Column("editedUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaThumbedItem.put("ratio", new TableInfo.Column("ratio", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so any that the file has would fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaThumbedItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaThumbedItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaThumbedItem = new TableInfo(MediaThumbedItem.TABLE_NAME, _columnsMediaThumbedItem, _foreignKeysMediaThumbedItem, _indicesMediaThumbedItem);
        // Reads the live table's columns, keys and indices from SQLite; for example, a migration
        // that leaves out filesize makes this differ from the expected table.
        final TableInfo _existingMediaThumbedItem = TableInfo.read(_db, MediaThumbedItem.TABLE_NAME);
        if (!_infoMediaThumbedItem.equals(_existingMediaThumbedItem)) {
          // The message lists the expected and found schemas, and RoomOpenHelper throws it as an
          // IllegalStateException.
          return new RoomOpenHelper.ValidationResult(false, "media-thumbed-item(wix.com.mediamanager.mediaitem.models.MediaThumbedItem).\n"
                  + " Expected:\n" + _infoMediaThumbedItem + "\n"
                  + " Found:\n" + _existingMediaThumbedItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // configuration.name is the database file name; null opens an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so a custom SQLite helper can replace the
    // framework one.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so only the listed table is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, MediaThumbedItem.TABLE_NAME);
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction, so it removes either every row or none.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `media-thumbed-item`");
      super.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, rolling it back when setTransactionSuccessful was not
      // reached.
      super.endTransaction();
      // Moves the write-ahead log contents into the main file so that VACUUM can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an enclosing
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Made on first use, once.
   */
  @Override
  public MediaThumbedItemDao mediaThumbedItemDao() {
    // Lock-free fast path once the DAO is built.
    if (_mediaThumbedItemDao != null) {
      return _mediaThumbedItemDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that racing first calls build only one instance.
        if (_mediaThumbedItemDao == null) {
          _mediaThumbedItemDao = new MediaThumbedItemDao_Impl(this);
        }
        return _mediaThumbedItemDao;
      }
    }
  }
}
