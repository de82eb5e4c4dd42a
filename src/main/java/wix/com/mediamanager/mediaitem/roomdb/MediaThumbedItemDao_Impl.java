/*
 * Stores MediaThumbedItem objects as rows of the SQLite table `media-thumbed-item` through Room,
 * and reads them back. The constructor builds four statement helpers over one RoomDatabase: an
 * insert adapter, an update adapter, a delete adapter and a shared delete-by-id statement. The
 * insert and update adapters bind all 27 columns in the same order; the delete adapter binds only
 * the id. Each write method runs its single statement inside its own transaction. getAll and
 * getById run a SELECT and map every cursor row, by column name, to a new MediaThumbedItem,
 * converting batchMetaData through the shared converter.
 */
package wix.com.mediamanager.mediaitem.roomdb;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import wix.com.mediamanager.mediaitem.models.MediaThumbedItem;

/**
 * Every method here blocks the calling thread until the database work finishes, and every one
 * starts by checking that no suspending transaction is active.
 */
public final class MediaThumbedItemDao_Impl implements MediaThumbedItemDao {
  /**
   * One converter instance serves both binders and both readers, so the string that
   * batchMetaDataToString writes must be one that stringToBatchMetaData can read back into an
   * equal value.
   */
  private final BatchMediaDataTypeConverter __batchMediaDataTypeConverter = new BatchMediaDataTypeConverter();

  /**
   * The database that all adapters and queries are built on; it also provides the begin and end
   * transaction calls that each write method uses.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT once and rebinds it for each item, instead of preparing the statement
   * again on every call.
   */
  private final EntityInsertionAdapter<MediaThumbedItem> __insertionAdapterOfMediaThumbedItem;

  /**
   * Matches rows by the item's id only; every other field of the item passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<MediaThumbedItem> __deletionAdapterOfMediaThumbedItem;

  /**
   * Overwrites every column of the row whose id equals the item's id.
   */
  private final EntityDeletionOrUpdateAdapter<MediaThumbedItem> __updateAdapterOfMediaThumbedItem;

  /**
   * Deletes by a bare id, for callers that hold only the number and not a MediaThumbedItem.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public MediaThumbedItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaThumbedItem = new EntityInsertionAdapter<MediaThumbedItem>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR ABORT, a constraint clash makes the statement fail with an error; it does
        // not replace the existing row. The 27 placeholders are filled by position in bind, so
        // this column list and the index order there must change together.
        return "INSERT OR ABORT INTO `media-thumbed-item` (`id`,`isVideo`,`dateAdded`,`albumName`,`videoDuration`,`mimeType`,`videoUrl`,`businessId`,`uploadState`,`sessionId`,`batchMetaData`,`source`,`compressedVideoPath`,`uploadUrl`,`uploadToken`,`compressedVideoQuality`,`folderId`,`selectedAsRawFile`,`filename`,`filesize`,`duration`,`width`,`height`,`orientation`,`editedUri`,`uri`,`ratio`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaThumbedItem value) {
        // Positions 1 to 27 follow the column list above, in order, and the id is bound exactly as
        // the item holds it.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers turn any
        // nonzero value back into true.
        _tmp = value.isVideo() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getDateAdded());
        // Each nullable text field is checked first, so a missing value is stored as SQL NULL and
        // getString returns null for it when read back.
        if (value.getAlbumName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAlbumName());
        }
        // videoDuration, like dateAdded, is bound with no null check, so an unset value is stored
        // as 0, never as NULL.
        stmt.bindLong(5, value.getVideoDuration());
        if (value.getMimeType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMimeType());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVideoUrl());
        }
        if (value.getBusinessId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBusinessId());
        }
        if (value.getUploadState() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUploadState());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSessionId());
        }
        final String _tmp_1;
        // batchMetaData has no SQLite column type, so it is turned into a string first; if the
        // converter returns null, the column is set to NULL.
        _tmp_1 = __batchMediaDataTypeConverter.batchMetaDataToString(value.getBatchMetaData());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
        if (value.getSource() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSource());
        }
        if (value.getCompressedVideoPath() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCompressedVideoPath());
        }
        if (value.getUploadUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUploadUrl());
        }
        if (value.getUploadToken() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUploadToken());
        }
        // compressedVideoQuality is a nullable number. It is stored as an integer or as NULL, and
        // the readers check isNull so that NULL comes back as null and not as 0.
        if (value.getCompressedVideoQuality() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getCompressedVideoQuality());
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getFolderId());
        }
        final int _tmp_2;
        // Uses the same 1/0 encoding as isVideo.
        _tmp_2 = value.getSelectedAsRawFile() ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        if (value.getFilename() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getFilename());
        }
        // filesize is stored as an integer or as NULL, and the readers keep NULL apart from 0 with
        // isNull.
        if (value.getFilesize() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getFilesize());
        }
        // duration is a nullable text column, separate from the numeric videoDuration in position
        // 5.
        if (value.getDuration() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDuration());
        }
        // width, height and orientation are bound with no null case, so each always gets a number.
        stmt.bindLong(22, value.getWidth());
        stmt.bindLong(23, value.getHeight());
        stmt.bindLong(24, value.getOrientation());
        if (value.getEditedUri() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getEditedUri());
        }
        if (value.getUri() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getUri());
        }
        // ratio is bound as a double, and the readers read it back with getFloat.
        stmt.bindDouble(27, value.getRatio());
      }
    };
    this.__deletionAdapterOfMediaThumbedItem = new EntityDeletionOrUpdateAdapter<MediaThumbedItem>(__db) {
      @Override
      public String createQuery() {
        // Only the id identifies the row. Deleting an item whose id has no stored row changes
        // nothing and raises no error.
        return "DELETE FROM `media-thumbed-item` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaThumbedItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMediaThumbedItem = new EntityDeletionOrUpdateAdapter<MediaThumbedItem>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT rewrites all 27 columns of the row matched by the final WHERE
        // placeholder. Placeholder 1 and placeholder 28 both receive the same id, so an update
        // never moves a row to a different id.
        return "UPDATE OR ABORT `media-thumbed-item` SET `id` = ?,`isVideo` = ?,`dateAdded` = ?,`albumName` = ?,`videoDuration` = ?,`mimeType` = ?,`videoUrl` = ?,`businessId` = ?,`uploadState` = ?,`sessionId` = ?,`batchMetaData` = ?,`source` = ?,`compressedVideoPath` = ?,`uploadUrl` = ?,`uploadToken` = ?,`compressedVideoQuality` = ?,`folderId` = ?,`selectedAsRawFile` = ?,`filename` = ?,`filesize` = ?,`duration` = ?,`width` = ?,`height` = ?,`orientation` = ?,`editedUri` = ?,`uri` = ?,`ratio` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaThumbedItem value) {
        // Binding repeats the insert adapter position for position, so a change to how one column
        // is handled must be made in both binders.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.isVideo() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getDateAdded());
        if (value.getAlbumName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAlbumName());
        }
        stmt.bindLong(5, value.getVideoDuration());
        if (value.getMimeType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMimeType());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVideoUrl());
        }
        if (value.getBusinessId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBusinessId());
        }
        if (value.getUploadState() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUploadState());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSessionId());
        }
        final String _tmp_1;
        _tmp_1 = __batchMediaDataTypeConverter.batchMetaDataToString(value.getBatchMetaData());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
        if (value.getSource() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSource());
        }
        if (value.getCompressedVideoPath() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCompressedVideoPath());
        }
        if (value.getUploadUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUploadUrl());
        }
        if (value.getUploadToken() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUploadToken());
        }
        if (value.getCompressedVideoQuality() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getCompressedVideoQuality());
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getFolderId());
        }
        final int _tmp_2;
        _tmp_2 = value.getSelectedAsRawFile() ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        if (value.getFilename() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getFilename());
        }
        if (value.getFilesize() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getFilesize());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDuration());
        }
        stmt.bindLong(22, value.getWidth());
        stmt.bindLong(23, value.getHeight());
        stmt.bindLong(24, value.getOrientation());
        if (value.getEditedUri() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getEditedUri());
        }
        if (value.getUri() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getUri());
        }
        stmt.bindDouble(27, value.getRatio());
        // Placeholder 28 is the WHERE id. An item with no stored row under that id updates zero
        // rows, and no error is raised.
        stmt.bindLong(28, value.getId());
      }
    };
    // This statement is shared across calls rather than built for each delete, and it is handed
    // out through acquire and release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has the same effect as the delete adapter's query, but takes a plain id argument instead
        // of reading it from an item.
        final String _query = "DELETE FROM `media-thumbed-item` WHERE id=?";
        return _query;
      }
    };
  }

  /**
   * If the insert throws, setTransactionSuccessful is skipped, and the endTransaction call in
   * finally rolls the work back, so no partial row is kept.
   */
  @Override
  public void insert(final MediaThumbedItem mediaThumbedItem) {
    // Fails at once if a suspending transaction is active, before any database work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An OR ABORT conflict throws here, which skips the commit below and passes the error up to
      // the caller.
      __insertionAdapterOfMediaThumbedItem.insert(mediaThumbedItem);
      // This line is reached only when the statement did not throw, so only a completed write gets
      // committed.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, committing when the transaction was marked and
      // rolling back when it was not.
      __db.endTransaction();
    }
  }

  /**
   * Removes the row that has the item's id. handle returns the count of affected rows, which this
   * method does not pass back to the caller.
   */
  @Override
  public void delete(final MediaThumbedItem mediaThumbedItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter reads only getId from the item, so an item whose other fields differ from the
      // stored row still deletes that row.
      __deletionAdapterOfMediaThumbedItem.handle(mediaThumbedItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes every field of the item over the stored row with the same id, inside its own
   * transaction; an item that was never inserted changes nothing.
   */
  @Override
  public void update(final MediaThumbedItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An OR ABORT conflict during the update throws here, so the transaction rolls back in
      // finally.
      __updateAdapterOfMediaThumbedItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The shared statement is acquired and bound before the transaction starts. It is released in
   * finally after endTransaction, so it goes back for reuse even when the delete throws.
   */
  @Override
  public void delete(final long uploadId) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared compiled statement, or a new one when that statement is already
    // in use, so every acquire must be paired with the release below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uploadId);
    __db.beginTransaction();
    try {
      // Returns the number of rows removed; an id with no stored row gives zero, and this method
      // ignores the count.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the statement is free for the next call only once
      // this delete has finished.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Reads every row of the table into new MediaThumbedItem objects; an empty table gives an empty
   * list, never null.
   */
  @Override
  public List<MediaThumbedItem> getAll() {
    final String _sql = "SELECT * From `media-thumbed-item`";
    // The query takes zero bind arguments. The query object is pooled, so it must be released,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is opened with no cancellation signal, and this method owns it until the finally
    // block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order of
      // SELECT * does not matter; a missing column throws here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
      final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(_cursor, "albumName");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfBusinessId = CursorUtil.getColumnIndexOrThrow(_cursor, "businessId");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfBatchMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "batchMetaData");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompressedVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "compressedVideoPath");
      final int _cursorIndexOfUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadUrl");
      final int _cursorIndexOfUploadToken = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadToken");
      final int _cursorIndexOfCompressedVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "compressedVideoQuality");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfSelectedAsRawFile = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedAsRawFile");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfFilesize = CursorUtil.getColumnIndexOrThrow(_cursor, "filesize");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfEditedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "editedUri");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "ratio");
      // The list is sized to the row count at the start, so it does not need to grow while it
      // fills.
      final List<MediaThumbedItem> _result = new ArrayList<MediaThumbedItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MediaThumbedItem _item;
        // Each row gets a new object filled through setters, so MediaThumbedItem must keep a
        // constructor that takes no arguments.
        _item = new MediaThumbedItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final boolean _tmpIsVideo;
        final int _tmp;
        // Any nonzero integer reads as true; for example, a stored 1 gives true and a stored 0
        // gives false.
        _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
        _tmpIsVideo = _tmp != 0;
        _item.setVideo(_tmpIsVideo);
        final long _tmpDateAdded;
        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
        _item.setDateAdded(_tmpDateAdded);
        final String _tmpAlbumName;
        // getString returns null for a NULL column, which matches how the binders stored a missing
        // string.
        _tmpAlbumName = _cursor.getString(_cursorIndexOfAlbumName);
        _item.setAlbumName(_tmpAlbumName);
        final long _tmpVideoDuration;
        _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
        _item.setVideoDuration(_tmpVideoDuration);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.setVideoUrl(_tmpVideoUrl);
        final String _tmpBusinessId;
        _tmpBusinessId = _cursor.getString(_cursorIndexOfBusinessId);
        _item.setBusinessId(_tmpBusinessId);
        final String _tmpUploadState;
        _tmpUploadState = _cursor.getString(_cursorIndexOfUploadState);
        _item.setUploadState(_tmpUploadState);
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item.setSessionId(_tmpSessionId);
        final String _tmpBatchMetaData;
        _tmpBatchMetaData = _cursor.getString(_cursorIndexOfBatchMetaData);
        // The stored string goes back through the same converter that wrote it; a NULL column
        // passes null to stringToBatchMetaData.
        _item.setBatchMetaData(__batchMediaDataTypeConverter.stringToBatchMetaData(_tmpBatchMetaData));
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpCompressedVideoPath;
        _tmpCompressedVideoPath = _cursor.getString(_cursorIndexOfCompressedVideoPath);
        _item.setCompressedVideoPath(_tmpCompressedVideoPath);
        final String _tmpUploadUrl;
        _tmpUploadUrl = _cursor.getString(_cursorIndexOfUploadUrl);
        _item.setUploadUrl(_tmpUploadUrl);
        final String _tmpUploadToken;
        _tmpUploadToken = _cursor.getString(_cursorIndexOfUploadToken);
        _item.setUploadToken(_tmpUploadToken);
        final Integer _tmpCompressedVideoQuality;
        // isNull is checked first because getInt returns 0 for a NULL column, which would make
        // "not set" look the same as a quality of 0.
        if (_cursor.isNull(_cursorIndexOfCompressedVideoQuality)) {
          _tmpCompressedVideoQuality = null;
        } else {
          _tmpCompressedVideoQuality = _cursor.getInt(_cursorIndexOfCompressedVideoQuality);
        }
        _item.setCompressedVideoQuality(_tmpCompressedVideoQuality);
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final boolean _tmpSelectedAsRawFile;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSelectedAsRawFile);
        _tmpSelectedAsRawFile = _tmp_1 != 0;
        _item.setSelectedAsRawFile(_tmpSelectedAsRawFile);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _item.setFilename(_tmpFilename);
        final Integer _tmpFilesize;
        // Handles null the same way as compressedVideoQuality, so a stored NULL filesize comes
        // back as null and not as 0.
        if (_cursor.isNull(_cursorIndexOfFilesize)) {
          _tmpFilesize = null;
        } else {
          _tmpFilesize = _cursor.getInt(_cursorIndexOfFilesize);
        }
        _item.setFilesize(_tmpFilesize);
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpOrientation;
        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
        _item.setOrientation(_tmpOrientation);
        final String _tmpEditedUri;
        _tmpEditedUri = _cursor.getString(_cursorIndexOfEditedUri);
        _item.setEditedUri(_tmpEditedUri);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _item.setUri(_tmpUri);
        final float _tmpRatio;
        // ratio was written as a double, and reading it with getFloat narrows it to float
        // precision.
        _tmpRatio = _cursor.getFloat(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same row mapping as getAll, filtered by id. It returns a list, not a single item: the
   * list is empty when no row has that id and holds every row that matches.
   */
  @Override
  public List<MediaThumbedItem> getById(final long uploadId) {
    final String _sql = "Select * FROM `media-thumbed-item` WHERE id=?";
    // Declares one bind argument, which is filled at index 1 just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uploadId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The mapping below repeats getAll column by column, so a new column must be added to both
      // readers as well as to both binders.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
      final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(_cursor, "albumName");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfBusinessId = CursorUtil.getColumnIndexOrThrow(_cursor, "businessId");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfBatchMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "batchMetaData");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompressedVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "compressedVideoPath");
      final int _cursorIndexOfUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadUrl");
      final int _cursorIndexOfUploadToken = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadToken");
      final int _cursorIndexOfCompressedVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "compressedVideoQuality");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfSelectedAsRawFile = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedAsRawFile");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfFilesize = CursorUtil.getColumnIndexOrThrow(_cursor, "filesize");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfEditedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "editedUri");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "ratio");
      final List<MediaThumbedItem> _result = new ArrayList<MediaThumbedItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MediaThumbedItem _item;
        _item = new MediaThumbedItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final boolean _tmpIsVideo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
        // Decodes the same way as getAll: any nonzero value means true.
        _tmpIsVideo = _tmp != 0;
        _item.setVideo(_tmpIsVideo);
        final long _tmpDateAdded;
        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
        _item.setDateAdded(_tmpDateAdded);
        final String _tmpAlbumName;
        _tmpAlbumName = _cursor.getString(_cursorIndexOfAlbumName);
        _item.setAlbumName(_tmpAlbumName);
        final long _tmpVideoDuration;
        _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
        _item.setVideoDuration(_tmpVideoDuration);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.setVideoUrl(_tmpVideoUrl);
        final String _tmpBusinessId;
        _tmpBusinessId = _cursor.getString(_cursorIndexOfBusinessId);
        _item.setBusinessId(_tmpBusinessId);
        final String _tmpUploadState;
        _tmpUploadState = _cursor.getString(_cursorIndexOfUploadState);
        _item.setUploadState(_tmpUploadState);
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item.setSessionId(_tmpSessionId);
        final String _tmpBatchMetaData;
        _tmpBatchMetaData = _cursor.getString(_cursorIndexOfBatchMetaData);
        _item.setBatchMetaData(__batchMediaDataTypeConverter.stringToBatchMetaData(_tmpBatchMetaData));
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpCompressedVideoPath;
        _tmpCompressedVideoPath = _cursor.getString(_cursorIndexOfCompressedVideoPath);
        _item.setCompressedVideoPath(_tmpCompressedVideoPath);
        final String _tmpUploadUrl;
        _tmpUploadUrl = _cursor.getString(_cursorIndexOfUploadUrl);
        _item.setUploadUrl(_tmpUploadUrl);
        final String _tmpUploadToken;
        _tmpUploadToken = _cursor.getString(_cursorIndexOfUploadToken);
        _item.setUploadToken(_tmpUploadToken);
        final Integer _tmpCompressedVideoQuality;
        // Checks isNull before getInt so that a stored NULL stays null instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfCompressedVideoQuality)) {
          _tmpCompressedVideoQuality = null;
        } else {
          _tmpCompressedVideoQuality = _cursor.getInt(_cursorIndexOfCompressedVideoQuality);
        }
        _item.setCompressedVideoQuality(_tmpCompressedVideoQuality);
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final boolean _tmpSelectedAsRawFile;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSelectedAsRawFile);
        _tmpSelectedAsRawFile = _tmp_1 != 0;
        _item.setSelectedAsRawFile(_tmpSelectedAsRawFile);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _item.setFilename(_tmpFilename);
        final Integer _tmpFilesize;
        if (_cursor.isNull(_cursorIndexOfFilesize)) {
          _tmpFilesize = null;
        } else {
          _tmpFilesize = _cursor.getInt(_cursorIndexOfFilesize);
        }
        _item.setFilesize(_tmpFilesize);
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpOrientation;
        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
        _item.setOrientation(_tmpOrientation);
        final String _tmpEditedUri;
        _tmpEditedUri = _cursor.getString(_cursorIndexOfEditedUri);
        _item.setEditedUri(_tmpEditedUri);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _item.setUri(_tmpUri);
        final float _tmpRatio;
        _tmpRatio = _cursor.getFloat(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        _result.add(_item);
      }
      // Has one element per matching row, in the order the cursor returned them.
      return _result;
    } finally {
      // Closes the cursor and releases the pooled query on every path, including when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
