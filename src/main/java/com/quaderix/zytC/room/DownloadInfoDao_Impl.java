/*
 * Stores and reads DownloadInfo records in the download_info table of a RoomDatabase, implementing
 * DownloadInfoDao. Writes go through an insertion adapter and an update adapter that bind all 24
 * columns in one fixed order, and through three reusable delete statements keyed by course, course
 * hour and either vid or downloadUrl. Each write runs inside its own transaction, which commits
 * only when the statement finishes without throwing. Reads bind their filter arguments to a pooled
 * query, walk the cursor and copy each column into a fresh DownloadInfo. The status field passes
 * through DownloadStatusConverter on the way in and on the way back out. Cursors and pooled
 * queries are acquired per call and released in finally blocks, so the only state kept between
 * calls is the database handle and the statement holders built in the constructor.
 */
package com.quaderix.zytC.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quaderix.zytC.model.DownloadInfo;
import com.quaderix.zytC.model.DownloadStatusConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method here blocks until SQLite finishes, and none of them switches threads. Unless the
 * database was built to allow main-thread queries, Room rejects these calls on the main thread.
 */
public final class DownloadInfoDao_Impl implements DownloadInfoDao {
  /**
   * The single database that every adapter, shared statement, transaction and query in this class
   * uses. It is set once in the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement that insert uses. The statement is compiled
   * from createQuery and kept for reuse across calls.
   */
  private final EntityInsertionAdapter<DownloadInfo> __insertionAdapterOfDownloadInfo;

  /**
   * Builds and binds the UPDATE statement that update uses. The row is chosen by its id, which is
   * bound a second time as the last placeholder.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadInfo> __updateAdapterOfDownloadInfo;

  /**
   * Holder for the compiled delete-by-course statement. Callers must acquire it, bind it, execute
   * it and then release it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCourse;

  /**
   * Holder for the delete statement that matches courseId, courseHourId and vid together.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCourseVideo;

  /**
   * Holder for the delete statement that matches courseId, courseHourId and downloadUrl together.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCourseFile;

  /**
   * Only creates the adapter and statement objects. Their SQL strings come from the createQuery
   * overrides, and the statements are compiled when first acquired, so building this object does
   * not touch the table.
   */
  public DownloadInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter pairs the INSERT text below with a bind method. Both list the same 24
    // columns, and the order of one must match the order of the other.
    this.__insertionAdapterOfDownloadInfo = new EntityInsertionAdapter<DownloadInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a DownloadInfo that was never stored does
        // not insert the literal id 0. OR REPLACE means that a row clashing with a unique or
        // primary key is deleted and the new values take its place. For example, an object with id
        // 7 overwrites the existing row 7 instead of failing.
        return "INSERT OR REPLACE INTO `download_info` (`id`,`courseId`,`courseHourId`,`courseName`,`courseHourName`,`firstCourseHourName`,`courseUrl`,`courseHourUrl`,`playStatus`,`courseHourCount`,`type`,`localPath`,`vid`,`securityToken`,`accessKeyId`,`accessKeySecret`,`region`,`vodFormat`,`qualityIndex`,`downloadFileName`,`downloadUrl`,`status`,`size`,`progress`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder numbers follow the column list exactly: 1 is id and 24 is progress. Adding or
      // moving a column means changing the SQL text and every bind index here together.
      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadInfo value) {
        // The raw id is always bound. The nullif in the SQL decides whether it reaches the table
        // as NULL (id 0) or as the given value (for example 12).
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCourseId());
        stmt.bindLong(3, value.getCourseHourId());
        // bindString does not accept null, so every String column is checked first and stored as
        // SQL NULL when absent. The same pattern repeats for each nullable text field down to
        // downloadUrl.
        if (value.getCourseName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCourseName());
        }
        if (value.getCourseHourName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCourseHourName());
        }
        if (value.getFirstCourseHourName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFirstCourseHourName());
        }
        if (value.getCourseUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCourseUrl());
        }
        if (value.getCourseHourUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCourseHourUrl());
        }
        // playStatus, courseHourCount and type are Java ints, widened to long for bindLong. Unlike
        // the String fields they can never be NULL in the table.
        stmt.bindLong(9, value.getPlayStatus());
        stmt.bindLong(10, value.getCourseHourCount());
        stmt.bindLong(11, value.getType());
        if (value.getLocalPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLocalPath());
        }
        if (value.getVid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getVid());
        }
        if (value.getSecurityToken() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSecurityToken());
        }
        if (value.getAccessKeyId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAccessKeyId());
        }
        if (value.getAccessKeySecret() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAccessKeySecret());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getRegion());
        }
        if (value.getVodFormat() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getVodFormat());
        }
        // qualityIndex goes in as a number between the text columns vodFormat and
        // downloadFileName, keeping to the column order of the INSERT.
        stmt.bindLong(19, value.getQualityIndex());
        if (value.getDownloadFileName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDownloadFileName());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDownloadUrl());
        }
        final int _tmp = DownloadStatusConverter.fromDownloadStatus(value.getStatus());
        stmt.bindLong(22, _tmp);
        // size and progress fill the last two placeholders, 23 and 24. There is no null check
        // because both are bound as numbers.
        stmt.bindLong(23, value.getSize());
        stmt.bindLong(24, value.getProgress());
      }
    };
    // The update adapter runs once for each entity passed to handle. Its bind writes every column,
    // so the stored row becomes an exact copy of the object.
    this.__updateAdapterOfDownloadInfo = new EntityDeletionOrUpdateAdapter<DownloadInfo>(__db) {
      @Override
      public String createQuery() {
        // The id appears in the SET list and again in the WHERE clause. Both get the same value,
        // so the key itself never changes. OR REPLACE resolves any unique-key clash caused by the
        // new values by deleting the row it clashes with.
        return "UPDATE OR REPLACE `download_info` SET `id` = ?,`courseId` = ?,`courseHourId` = ?,`courseName` = ?,`courseHourName` = ?,`firstCourseHourName` = ?,`courseUrl` = ?,`courseHourUrl` = ?,`playStatus` = ?,`courseHourCount` = ?,`type` = ?,`localPath` = ?,`vid` = ?,`securityToken` = ?,`accessKeyId` = ?,`accessKeySecret` = ?,`region` = ?,`vodFormat` = ?,`qualityIndex` = ?,`downloadFileName` = ?,`downloadUrl` = ?,`status` = ?,`size` = ?,`progress` = ? WHERE `id` = ?";
      }

      // Placeholders 1 through 24 follow the same order as the insertion bind. Placeholder 25 is
      // added for the WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadInfo value) {
        // Unlike the insert, there is no nullif here, so an id of 0 is written as 0. The statement
        // then simply matches a row whose id is 0, if one exists.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCourseId());
        stmt.bindLong(3, value.getCourseHourId());
        if (value.getCourseName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCourseName());
        }
        if (value.getCourseHourName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCourseHourName());
        }
        if (value.getFirstCourseHourName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFirstCourseHourName());
        }
        if (value.getCourseUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCourseUrl());
        }
        if (value.getCourseHourUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCourseHourUrl());
        }
        // The int fields are widened to long here, the same way as in the insert binding.
        stmt.bindLong(9, value.getPlayStatus());
        stmt.bindLong(10, value.getCourseHourCount());
        stmt.bindLong(11, value.getType());
        if (value.getLocalPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLocalPath());
        }
        if (value.getVid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getVid());
        }
        if (value.getSecurityToken() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSecurityToken());
        }
        if (value.getAccessKeyId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAccessKeyId());
        }
        if (value.getAccessKeySecret() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAccessKeySecret());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getRegion());
        }
        if (value.getVodFormat() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getVodFormat());
        }
        stmt.bindLong(19, value.getQualityIndex());
        if (value.getDownloadFileName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDownloadFileName());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDownloadUrl());
        }
        // Converts status to its stored int, as in the insert binding, so that update and insert
        // store the same value for the same status.
        final int _tmp = DownloadStatusConverter.fromDownloadStatus(value.getStatus());
        stmt.bindLong(22, _tmp);
        stmt.bindLong(23, value.getSize());
        stmt.bindLong(24, value.getProgress());
        // The id is bound again for WHERE `id` = ?. For an object with id 7, placeholder 1 and
        // placeholder 25 both get 7, so only row 7 is rewritten.
        stmt.bindLong(25, value.getId());
      }
    };
    // Removes every row whose courseId matches, whatever its course hour, vid or type.
    this.__preparedStmtOfDeleteCourse = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_info WHERE `courseId` = ?";
        return _query;
      }
    };
    // A row is removed only when all three values match. The vid comparison uses plain equality,
    // so rows with a NULL vid are never matched.
    this.__preparedStmtOfDeleteCourseVideo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_info WHERE `courseId` = ? AND courseHourId = ? AND vid = ?";
        return _query;
      }
    };
    // Same as the video delete, but downloadUrl takes the place of vid as the third key.
    this.__preparedStmtOfDeleteCourseFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_info WHERE `courseId` = ? AND courseHourId = ? AND downloadUrl=?";
        return _query;
      }
    };
  }

  /**
   * Stores one DownloadInfo and returns the row id that SQLite reports for the inserted row, which
   * is -1 when the insert does not succeed. With OR REPLACE, an existing row with the same key is
   * removed first.
   */
  @Override
  public long insert(final DownloadInfo downloadInfo) {
    // Guards against calling this blocking method while a suspending Room transaction is open in
    // the coroutine context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter takes its compiled statement, binds the object and executes it. The row id it
      // returns is kept until the transaction has been marked successful.
      long _result = __insertionAdapterOfDownloadInfo.insertAndReturnId(downloadInfo);
      // This must run before the return. If insertAndReturnId throws, the line is skipped, and
      // endTransaction then rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every path, so the transaction is always closed, whether committed or rolled back,
      // even after an exception.
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the stored row with the same id as the argument. If no row has that id, nothing
   * changes and no error is raised.
   */
  @Override
  public void update(final DownloadInfo downloadInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, and it is discarded here. Callers cannot tell
      // whether the id existed.
      __updateAdapterOfDownloadInfo.handle(downloadInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every record for one course in a single transaction. It does not report how many rows
   * were removed.
   */
  @Override
  public void deleteCourse(final int courseId) {
    __db.assertNotSuspendingTransaction();
    // Takes the cached compiled statement, or a new one if it is already in use, so it must be
    // handed back by release.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCourse.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction starts. Only the execution sits inside try, so a bind
    // problem leaves no transaction open.
    _stmt.bindLong(_argIndex, courseId);
    __db.beginTransaction();
    try {
      // The count of deleted rows is ignored. A courseId with no rows (for example 999) finishes
      // normally and deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is not returned for reuse while its
      // transaction is still open. It also runs when execution throws.
      __preparedStmtOfDeleteCourse.release(_stmt);
    }
  }

  /**
   * Deletes the rows of one video item, identified by course, course hour and vid.
   */
  @Override
  public void deleteCourseVideo(final int courseId, final int courseHourId, final String vid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCourseVideo.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, courseHourId);
    _argIndex = 3;
    // A null vid binds SQL NULL. Because `vid = NULL` is never true in SQL, the call then deletes
    // nothing rather than deleting rows whose vid is NULL.
    if (vid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, vid);
    }
    // The transaction covers only the execute step. The acquire and the three bindings above
    // already happened outside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCourseVideo.release(_stmt);
    }
  }

  /**
   * Deletes the rows of one file item, identified by course, course hour and downloadUrl.
   */
  @Override
  public void deleteCourseFile(final int courseId, final int courseHourId,
      final String downloadUrl) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCourseFile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, courseHourId);
    _argIndex = 3;
    // As with vid, a null downloadUrl makes the equality test unknown for every row, so no row is
    // deleted.
    if (downloadUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, downloadUrl);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCourseFile.release(_stmt);
    }
  }

  /**
   * Returns every row of download_info as new DownloadInfo objects. The list is empty, never null,
   * when the table has no rows, and its order is whatever SQLite returns because there is no ORDER
   * BY.
   */
  @Override
  public List<DownloadInfo> getAll() {
    final String _sql = "SELECT * FROM download_info";
    // Takes a query object from the shared pool, declared with 0 arguments. It goes back to the
    // pool through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cursor copying and no cancellation signal. Reads are not wrapped in a
    // transaction, unlike the writes above.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up once, before the loop, rather than once per row. A
      // missing column name throws an IllegalArgumentException instead of reading the wrong
      // column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfCourseHourId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourId");
      final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
      final int _cursorIndexOfCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourName");
      final int _cursorIndexOfFirstCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstCourseHourName");
      final int _cursorIndexOfCourseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "courseUrl");
      final int _cursorIndexOfCourseHourUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourUrl");
      final int _cursorIndexOfPlayStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "playStatus");
      final int _cursorIndexOfCourseHourCount = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourCount");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
      final int _cursorIndexOfSecurityToken = CursorUtil.getColumnIndexOrThrow(_cursor, "securityToken");
      final int _cursorIndexOfAccessKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKeyId");
      final int _cursorIndexOfAccessKeySecret = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKeySecret");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfVodFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "vodFormat");
      final int _cursorIndexOfQualityIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityIndex");
      final int _cursorIndexOfDownloadFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileName");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      // The list is sized to the cursor's row count so that adding items does not need to resize
      // it.
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      // moveToNext starts before the first row and returns false once past the last row, so an
      // empty result skips the loop entirely.
      while (_cursor.moveToNext()) {
        final DownloadInfo _item;
        // A new DownloadInfo is created for every row. No object is reused, and no existing object
        // is changed by the read.
        _item = new DownloadInfo();
        final long _tmpId;
        // id is read as a long to match its bindLong on write. courseId and courseHourId are read
        // as ints, matching the int parameters used in the filters.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        _item.setCourseId(_tmpCourseId);
        final int _tmpCourseHourId;
        _tmpCourseHourId = _cursor.getInt(_cursorIndexOfCourseHourId);
        _item.setCourseHourId(_tmpCourseHourId);
        final String _tmpCourseName;
        // getString returns null for a SQL NULL, so the null text fields written by bindNull come
        // back as null.
        _tmpCourseName = _cursor.getString(_cursorIndexOfCourseName);
        _item.setCourseName(_tmpCourseName);
        final String _tmpCourseHourName;
        _tmpCourseHourName = _cursor.getString(_cursorIndexOfCourseHourName);
        _item.setCourseHourName(_tmpCourseHourName);
        final String _tmpFirstCourseHourName;
        _tmpFirstCourseHourName = _cursor.getString(_cursorIndexOfFirstCourseHourName);
        _item.setFirstCourseHourName(_tmpFirstCourseHourName);
        final String _tmpCourseUrl;
        _tmpCourseUrl = _cursor.getString(_cursorIndexOfCourseUrl);
        _item.setCourseUrl(_tmpCourseUrl);
        final String _tmpCourseHourUrl;
        _tmpCourseHourUrl = _cursor.getString(_cursorIndexOfCourseHourUrl);
        _item.setCourseHourUrl(_tmpCourseHourUrl);
        final int _tmpPlayStatus;
        _tmpPlayStatus = _cursor.getInt(_cursorIndexOfPlayStatus);
        _item.setPlayStatus(_tmpPlayStatus);
        final int _tmpCourseHourCount;
        _tmpCourseHourCount = _cursor.getInt(_cursorIndexOfCourseHourCount);
        _item.setCourseHourCount(_tmpCourseHourCount);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final String _tmpVid;
        _tmpVid = _cursor.getString(_cursorIndexOfVid);
        _item.setVid(_tmpVid);
        final String _tmpSecurityToken;
        _tmpSecurityToken = _cursor.getString(_cursorIndexOfSecurityToken);
        _item.setSecurityToken(_tmpSecurityToken);
        final String _tmpAccessKeyId;
        _tmpAccessKeyId = _cursor.getString(_cursorIndexOfAccessKeyId);
        _item.setAccessKeyId(_tmpAccessKeyId);
        final String _tmpAccessKeySecret;
        _tmpAccessKeySecret = _cursor.getString(_cursorIndexOfAccessKeySecret);
        _item.setAccessKeySecret(_tmpAccessKeySecret);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        _item.setRegion(_tmpRegion);
        final String _tmpVodFormat;
        _tmpVodFormat = _cursor.getString(_cursorIndexOfVodFormat);
        _item.setVodFormat(_tmpVodFormat);
        final int _tmpQualityIndex;
        _tmpQualityIndex = _cursor.getInt(_cursorIndexOfQualityIndex);
        _item.setQualityIndex(_tmpQualityIndex);
        final String _tmpDownloadFileName;
        _tmpDownloadFileName = _cursor.getString(_cursorIndexOfDownloadFileName);
        _item.setDownloadFileName(_tmpDownloadFileName);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(DownloadStatusConverter.toDownloadStatus(_tmp));
        final int _tmpSize;
        // size and progress are read with getInt and handed to setSize and setProgress.
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        _result.add(_item);
      }
      // The list is returned from inside try, but the finally block still closes the cursor before
      // control reaches the caller.
      return _result;
    } finally {
      // Closing the cursor before releasing the query means the pooled query object is not reused
      // while a cursor from it is still open.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all rows whose type equals the argument, with the same column mapping as getAll. A
   * type that no row has gives an empty list.
   */
  @Override
  public List<DownloadInfo> getAllCourseList(final int type) {
    final String _sql = "SELECT * FROM download_info WHERE type = ?";
    // The pooled query is declared with exactly 1 argument, matching the single placeholder in the
    // SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // For example, getAllCourseList(2) binds 2 to `type = ?`, returning every course's rows of
    // type 2 and nothing else.
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfCourseHourId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourId");
      final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
      final int _cursorIndexOfCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourName");
      final int _cursorIndexOfFirstCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstCourseHourName");
      final int _cursorIndexOfCourseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "courseUrl");
      final int _cursorIndexOfCourseHourUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourUrl");
      final int _cursorIndexOfPlayStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "playStatus");
      final int _cursorIndexOfCourseHourCount = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourCount");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
      final int _cursorIndexOfSecurityToken = CursorUtil.getColumnIndexOrThrow(_cursor, "securityToken");
      final int _cursorIndexOfAccessKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKeyId");
      final int _cursorIndexOfAccessKeySecret = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKeySecret");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfVodFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "vodFormat");
      final int _cursorIndexOfQualityIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityIndex");
      final int _cursorIndexOfDownloadFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileName");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      // Each matching row becomes one DownloadInfo, and its type field always equals the requested
      // type because of the WHERE clause.
      while (_cursor.moveToNext()) {
        final DownloadInfo _item;
        _item = new DownloadInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        _item.setCourseId(_tmpCourseId);
        final int _tmpCourseHourId;
        _tmpCourseHourId = _cursor.getInt(_cursorIndexOfCourseHourId);
        _item.setCourseHourId(_tmpCourseHourId);
        final String _tmpCourseName;
        _tmpCourseName = _cursor.getString(_cursorIndexOfCourseName);
        _item.setCourseName(_tmpCourseName);
        final String _tmpCourseHourName;
        _tmpCourseHourName = _cursor.getString(_cursorIndexOfCourseHourName);
        _item.setCourseHourName(_tmpCourseHourName);
        final String _tmpFirstCourseHourName;
        _tmpFirstCourseHourName = _cursor.getString(_cursorIndexOfFirstCourseHourName);
        _item.setFirstCourseHourName(_tmpFirstCourseHourName);
        final String _tmpCourseUrl;
        _tmpCourseUrl = _cursor.getString(_cursorIndexOfCourseUrl);
        _item.setCourseUrl(_tmpCourseUrl);
        final String _tmpCourseHourUrl;
        _tmpCourseHourUrl = _cursor.getString(_cursorIndexOfCourseHourUrl);
        _item.setCourseHourUrl(_tmpCourseHourUrl);
        final int _tmpPlayStatus;
        _tmpPlayStatus = _cursor.getInt(_cursorIndexOfPlayStatus);
        _item.setPlayStatus(_tmpPlayStatus);
        final int _tmpCourseHourCount;
        _tmpCourseHourCount = _cursor.getInt(_cursorIndexOfCourseHourCount);
        _item.setCourseHourCount(_tmpCourseHourCount);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final String _tmpVid;
        _tmpVid = _cursor.getString(_cursorIndexOfVid);
        _item.setVid(_tmpVid);
        final String _tmpSecurityToken;
        _tmpSecurityToken = _cursor.getString(_cursorIndexOfSecurityToken);
        _item.setSecurityToken(_tmpSecurityToken);
        final String _tmpAccessKeyId;
        _tmpAccessKeyId = _cursor.getString(_cursorIndexOfAccessKeyId);
        _item.setAccessKeyId(_tmpAccessKeyId);
        final String _tmpAccessKeySecret;
        _tmpAccessKeySecret = _cursor.getString(_cursorIndexOfAccessKeySecret);
        _item.setAccessKeySecret(_tmpAccessKeySecret);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        _item.setRegion(_tmpRegion);
        final String _tmpVodFormat;
        _tmpVodFormat = _cursor.getString(_cursorIndexOfVodFormat);
        _item.setVodFormat(_tmpVodFormat);
        final int _tmpQualityIndex;
        _tmpQualityIndex = _cursor.getInt(_cursorIndexOfQualityIndex);
        _item.setQualityIndex(_tmpQualityIndex);
        final String _tmpDownloadFileName;
        _tmpDownloadFileName = _cursor.getString(_cursorIndexOfDownloadFileName);
        _item.setDownloadFileName(_tmpDownloadFileName);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(DownloadStatusConverter.toDownloadStatus(_tmp));
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if a column lookup throws, so neither the cursor nor the pooled query is left
      // open.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one course's rows whose type differs from the argument, so it is the complement of
   * getCourseList for the same courseId.
   */
  @Override
  public List<DownloadInfo> getCourseAllHourList(final int courseId, final int type) {
    // Worked case: with courseId 5 and type 2, rows of course 5 with type 0, 1 or 3 are returned,
    // while course 5's type-2 rows and every other course's rows are left out.
    final String _sql = "SELECT * FROM download_info WHERE courseId =? AND type != ?";
    // The pool entry is declared with 2 arguments, bound below in the order the placeholders
    // appear: courseId first, then type.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfCourseHourId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourId");
      final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
      final int _cursorIndexOfCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourName");
      final int _cursorIndexOfFirstCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstCourseHourName");
      final int _cursorIndexOfCourseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "courseUrl");
      final int _cursorIndexOfCourseHourUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourUrl");
      final int _cursorIndexOfPlayStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "playStatus");
      final int _cursorIndexOfCourseHourCount = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourCount");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
      final int _cursorIndexOfSecurityToken = CursorUtil.getColumnIndexOrThrow(_cursor, "securityToken");
      final int _cursorIndexOfAccessKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKeyId");
      final int _cursorIndexOfAccessKeySecret = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKeySecret");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfVodFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "vodFormat");
      final int _cursorIndexOfQualityIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityIndex");
      final int _cursorIndexOfDownloadFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileName");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      // The row copying is the same as in getAll. Only the filter differs, so a change to one
      // mapping must be made in every reader.
      while (_cursor.moveToNext()) {
        final DownloadInfo _item;
        _item = new DownloadInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        _item.setCourseId(_tmpCourseId);
        final int _tmpCourseHourId;
        _tmpCourseHourId = _cursor.getInt(_cursorIndexOfCourseHourId);
        _item.setCourseHourId(_tmpCourseHourId);
        final String _tmpCourseName;
        _tmpCourseName = _cursor.getString(_cursorIndexOfCourseName);
        _item.setCourseName(_tmpCourseName);
        final String _tmpCourseHourName;
        _tmpCourseHourName = _cursor.getString(_cursorIndexOfCourseHourName);
        _item.setCourseHourName(_tmpCourseHourName);
        final String _tmpFirstCourseHourName;
        _tmpFirstCourseHourName = _cursor.getString(_cursorIndexOfFirstCourseHourName);
        _item.setFirstCourseHourName(_tmpFirstCourseHourName);
        final String _tmpCourseUrl;
        _tmpCourseUrl = _cursor.getString(_cursorIndexOfCourseUrl);
        _item.setCourseUrl(_tmpCourseUrl);
        final String _tmpCourseHourUrl;
        _tmpCourseHourUrl = _cursor.getString(_cursorIndexOfCourseHourUrl);
        _item.setCourseHourUrl(_tmpCourseHourUrl);
        final int _tmpPlayStatus;
        _tmpPlayStatus = _cursor.getInt(_cursorIndexOfPlayStatus);
        _item.setPlayStatus(_tmpPlayStatus);
        final int _tmpCourseHourCount;
        _tmpCourseHourCount = _cursor.getInt(_cursorIndexOfCourseHourCount);
        _item.setCourseHourCount(_tmpCourseHourCount);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final String _tmpVid;
        _tmpVid = _cursor.getString(_cursorIndexOfVid);
        _item.setVid(_tmpVid);
        final String _tmpSecurityToken;
        _tmpSecurityToken = _cursor.getString(_cursorIndexOfSecurityToken);
        _item.setSecurityToken(_tmpSecurityToken);
        final String _tmpAccessKeyId;
        _tmpAccessKeyId = _cursor.getString(_cursorIndexOfAccessKeyId);
        _item.setAccessKeyId(_tmpAccessKeyId);
        final String _tmpAccessKeySecret;
        _tmpAccessKeySecret = _cursor.getString(_cursorIndexOfAccessKeySecret);
        _item.setAccessKeySecret(_tmpAccessKeySecret);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        _item.setRegion(_tmpRegion);
        final String _tmpVodFormat;
        _tmpVodFormat = _cursor.getString(_cursorIndexOfVodFormat);
        _item.setVodFormat(_tmpVodFormat);
        final int _tmpQualityIndex;
        _tmpQualityIndex = _cursor.getInt(_cursorIndexOfQualityIndex);
        _item.setQualityIndex(_tmpQualityIndex);
        final String _tmpDownloadFileName;
        _tmpDownloadFileName = _cursor.getString(_cursorIndexOfDownloadFileName);
        _item.setDownloadFileName(_tmpDownloadFileName);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(DownloadStatusConverter.toDownloadStatus(_tmp));
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs in the same order as the other readers: cursor first, then the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one course's rows of exactly one type. Together with getCourseAllHourList it splits a
   * course's rows into the requested type and all other types.
   */
  @Override
  public List<DownloadInfo> getCourseList(final int courseId, final int type) {
    // Both filters must hold. For example, courseId 5 with type 1 returns only course 5's type-1
    // rows, in no guaranteed order.
    final String _sql = "SELECT * FROM download_info WHERE courseId =? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfCourseHourId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourId");
      final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
      final int _cursorIndexOfCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourName");
      final int _cursorIndexOfFirstCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstCourseHourName");
      final int _cursorIndexOfCourseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "courseUrl");
      final int _cursorIndexOfCourseHourUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourUrl");
      final int _cursorIndexOfPlayStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "playStatus");
      final int _cursorIndexOfCourseHourCount = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourCount");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
      final int _cursorIndexOfSecurityToken = CursorUtil.getColumnIndexOrThrow(_cursor, "securityToken");
      final int _cursorIndexOfAccessKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKeyId");
      final int _cursorIndexOfAccessKeySecret = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKeySecret");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfVodFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "vodFormat");
      final int _cursorIndexOfQualityIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityIndex");
      final int _cursorIndexOfDownloadFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileName");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      // Each row's courseId and type fields will equal the two arguments because of the WHERE
      // clause.
      while (_cursor.moveToNext()) {
        final DownloadInfo _item;
        _item = new DownloadInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        _item.setCourseId(_tmpCourseId);
        final int _tmpCourseHourId;
        _tmpCourseHourId = _cursor.getInt(_cursorIndexOfCourseHourId);
        _item.setCourseHourId(_tmpCourseHourId);
        final String _tmpCourseName;
        _tmpCourseName = _cursor.getString(_cursorIndexOfCourseName);
        _item.setCourseName(_tmpCourseName);
        final String _tmpCourseHourName;
        _tmpCourseHourName = _cursor.getString(_cursorIndexOfCourseHourName);
        _item.setCourseHourName(_tmpCourseHourName);
        final String _tmpFirstCourseHourName;
        _tmpFirstCourseHourName = _cursor.getString(_cursorIndexOfFirstCourseHourName);
        _item.setFirstCourseHourName(_tmpFirstCourseHourName);
        final String _tmpCourseUrl;
        _tmpCourseUrl = _cursor.getString(_cursorIndexOfCourseUrl);
        _item.setCourseUrl(_tmpCourseUrl);
        final String _tmpCourseHourUrl;
        _tmpCourseHourUrl = _cursor.getString(_cursorIndexOfCourseHourUrl);
        _item.setCourseHourUrl(_tmpCourseHourUrl);
        final int _tmpPlayStatus;
        _tmpPlayStatus = _cursor.getInt(_cursorIndexOfPlayStatus);
        _item.setPlayStatus(_tmpPlayStatus);
        final int _tmpCourseHourCount;
        _tmpCourseHourCount = _cursor.getInt(_cursorIndexOfCourseHourCount);
        _item.setCourseHourCount(_tmpCourseHourCount);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final String _tmpVid;
        _tmpVid = _cursor.getString(_cursorIndexOfVid);
        _item.setVid(_tmpVid);
        final String _tmpSecurityToken;
        _tmpSecurityToken = _cursor.getString(_cursorIndexOfSecurityToken);
        _item.setSecurityToken(_tmpSecurityToken);
        final String _tmpAccessKeyId;
        _tmpAccessKeyId = _cursor.getString(_cursorIndexOfAccessKeyId);
        _item.setAccessKeyId(_tmpAccessKeyId);
        final String _tmpAccessKeySecret;
        _tmpAccessKeySecret = _cursor.getString(_cursorIndexOfAccessKeySecret);
        _item.setAccessKeySecret(_tmpAccessKeySecret);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        _item.setRegion(_tmpRegion);
        final String _tmpVodFormat;
        _tmpVodFormat = _cursor.getString(_cursorIndexOfVodFormat);
        _item.setVodFormat(_tmpVodFormat);
        final int _tmpQualityIndex;
        _tmpQualityIndex = _cursor.getInt(_cursorIndexOfQualityIndex);
        _item.setQualityIndex(_tmpQualityIndex);
        final String _tmpDownloadFileName;
        _tmpDownloadFileName = _cursor.getString(_cursorIndexOfDownloadFileName);
        _item.setDownloadFileName(_tmpDownloadFileName);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(DownloadStatusConverter.toDownloadStatus(_tmp));
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The finally block closes the cursor and returns the query to the pool even when building
      // an item throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up the rows for one file item by course, course hour, downloadUrl and type. Because the
   * read is a plain SELECT, duplicates sharing these four values all come back.
   */
  @Override
  public List<DownloadInfo> getCourseFileList(final int courseId, final int courseHourId,
      final String downloadUrl, final int type) {
    // Four placeholders are bound in order: courseId, courseHourId, downloadUrl, then type.
    final String _sql = "SELECT * FROM download_info WHERE courseId =? AND courseHourId = ? AND downloadUrl =? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, courseHourId);
    _argIndex = 3;
    // A null downloadUrl binds SQL NULL, so `downloadUrl = NULL` matches no row and the result is
    // an empty list.
    if (downloadUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, downloadUrl);
    }
    // type is bound last, at position 4, matching the last placeholder of the SQL.
    _argIndex = 4;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfCourseHourId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourId");
      final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
      final int _cursorIndexOfCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourName");
      final int _cursorIndexOfFirstCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstCourseHourName");
      final int _cursorIndexOfCourseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "courseUrl");
      final int _cursorIndexOfCourseHourUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourUrl");
      final int _cursorIndexOfPlayStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "playStatus");
      final int _cursorIndexOfCourseHourCount = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourCount");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
      final int _cursorIndexOfSecurityToken = CursorUtil.getColumnIndexOrThrow(_cursor, "securityToken");
      final int _cursorIndexOfAccessKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKeyId");
      final int _cursorIndexOfAccessKeySecret = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKeySecret");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfVodFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "vodFormat");
      final int _cursorIndexOfQualityIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityIndex");
      final int _cursorIndexOfDownloadFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileName");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      // The loop copies each matching row with the same column-by-column mapping as getAll.
      while (_cursor.moveToNext()) {
        final DownloadInfo _item;
        _item = new DownloadInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        _item.setCourseId(_tmpCourseId);
        final int _tmpCourseHourId;
        _tmpCourseHourId = _cursor.getInt(_cursorIndexOfCourseHourId);
        _item.setCourseHourId(_tmpCourseHourId);
        final String _tmpCourseName;
        _tmpCourseName = _cursor.getString(_cursorIndexOfCourseName);
        _item.setCourseName(_tmpCourseName);
        final String _tmpCourseHourName;
        _tmpCourseHourName = _cursor.getString(_cursorIndexOfCourseHourName);
        _item.setCourseHourName(_tmpCourseHourName);
        final String _tmpFirstCourseHourName;
        _tmpFirstCourseHourName = _cursor.getString(_cursorIndexOfFirstCourseHourName);
        _item.setFirstCourseHourName(_tmpFirstCourseHourName);
        final String _tmpCourseUrl;
        _tmpCourseUrl = _cursor.getString(_cursorIndexOfCourseUrl);
        _item.setCourseUrl(_tmpCourseUrl);
        final String _tmpCourseHourUrl;
        _tmpCourseHourUrl = _cursor.getString(_cursorIndexOfCourseHourUrl);
        _item.setCourseHourUrl(_tmpCourseHourUrl);
        final int _tmpPlayStatus;
        _tmpPlayStatus = _cursor.getInt(_cursorIndexOfPlayStatus);
        _item.setPlayStatus(_tmpPlayStatus);
        final int _tmpCourseHourCount;
        _tmpCourseHourCount = _cursor.getInt(_cursorIndexOfCourseHourCount);
        _item.setCourseHourCount(_tmpCourseHourCount);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final String _tmpVid;
        _tmpVid = _cursor.getString(_cursorIndexOfVid);
        _item.setVid(_tmpVid);
        final String _tmpSecurityToken;
        _tmpSecurityToken = _cursor.getString(_cursorIndexOfSecurityToken);
        _item.setSecurityToken(_tmpSecurityToken);
        final String _tmpAccessKeyId;
        _tmpAccessKeyId = _cursor.getString(_cursorIndexOfAccessKeyId);
        _item.setAccessKeyId(_tmpAccessKeyId);
        final String _tmpAccessKeySecret;
        _tmpAccessKeySecret = _cursor.getString(_cursorIndexOfAccessKeySecret);
        _item.setAccessKeySecret(_tmpAccessKeySecret);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        _item.setRegion(_tmpRegion);
        final String _tmpVodFormat;
        _tmpVodFormat = _cursor.getString(_cursorIndexOfVodFormat);
        _item.setVodFormat(_tmpVodFormat);
        final int _tmpQualityIndex;
        _tmpQualityIndex = _cursor.getInt(_cursorIndexOfQualityIndex);
        _item.setQualityIndex(_tmpQualityIndex);
        final String _tmpDownloadFileName;
        _tmpDownloadFileName = _cursor.getString(_cursorIndexOfDownloadFileName);
        _item.setDownloadFileName(_tmpDownloadFileName);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(DownloadStatusConverter.toDownloadStatus(_tmp));
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and query are released on every path, as in the other readers.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up the rows for one video item by course, course hour, vid and type. It parallels
   * getCourseFileList, with vid in place of downloadUrl.
   */
  @Override
  public List<DownloadInfo> getCourseVideoList(final int courseId, final int courseHourId,
      final String vid, final int type) {
    // Worked case: courseId 5, courseHourId 12 and type 1 with a given vid return only the rows
    // where all four columns match. A row matching three of them is left out.
    final String _sql = "SELECT * FROM download_info WHERE courseId =? AND courseHourId = ? AND vid = ? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, courseHourId);
    _argIndex = 3;
    // A null vid binds SQL NULL. Equality with NULL is never true, so no row matches and the list
    // comes back empty.
    if (vid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vid);
    }
    // type fills placeholder 4. The pool entry was declared with 4 arguments to match.
    _argIndex = 4;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfCourseHourId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourId");
      final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
      final int _cursorIndexOfCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourName");
      final int _cursorIndexOfFirstCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstCourseHourName");
      final int _cursorIndexOfCourseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "courseUrl");
      final int _cursorIndexOfCourseHourUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourUrl");
      final int _cursorIndexOfPlayStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "playStatus");
      final int _cursorIndexOfCourseHourCount = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourCount");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
      final int _cursorIndexOfSecurityToken = CursorUtil.getColumnIndexOrThrow(_cursor, "securityToken");
      final int _cursorIndexOfAccessKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKeyId");
      final int _cursorIndexOfAccessKeySecret = CursorUtil.getColumnIndexOrThrow(_cursor, "accessKeySecret");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfVodFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "vodFormat");
      final int _cursorIndexOfQualityIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityIndex");
      final int _cursorIndexOfDownloadFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileName");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      // Each row is copied into a new DownloadInfo exactly as in getAll, including the status
      // conversion.
      while (_cursor.moveToNext()) {
        final DownloadInfo _item;
        _item = new DownloadInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        _item.setCourseId(_tmpCourseId);
        final int _tmpCourseHourId;
        _tmpCourseHourId = _cursor.getInt(_cursorIndexOfCourseHourId);
        _item.setCourseHourId(_tmpCourseHourId);
        final String _tmpCourseName;
        _tmpCourseName = _cursor.getString(_cursorIndexOfCourseName);
        _item.setCourseName(_tmpCourseName);
        final String _tmpCourseHourName;
        _tmpCourseHourName = _cursor.getString(_cursorIndexOfCourseHourName);
        _item.setCourseHourName(_tmpCourseHourName);
        final String _tmpFirstCourseHourName;
        _tmpFirstCourseHourName = _cursor.getString(_cursorIndexOfFirstCourseHourName);
        _item.setFirstCourseHourName(_tmpFirstCourseHourName);
        final String _tmpCourseUrl;
        _tmpCourseUrl = _cursor.getString(_cursorIndexOfCourseUrl);
        _item.setCourseUrl(_tmpCourseUrl);
        final String _tmpCourseHourUrl;
        _tmpCourseHourUrl = _cursor.getString(_cursorIndexOfCourseHourUrl);
        _item.setCourseHourUrl(_tmpCourseHourUrl);
        final int _tmpPlayStatus;
        _tmpPlayStatus = _cursor.getInt(_cursorIndexOfPlayStatus);
        _item.setPlayStatus(_tmpPlayStatus);
        final int _tmpCourseHourCount;
        _tmpCourseHourCount = _cursor.getInt(_cursorIndexOfCourseHourCount);
        _item.setCourseHourCount(_tmpCourseHourCount);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final String _tmpVid;
        _tmpVid = _cursor.getString(_cursorIndexOfVid);
        _item.setVid(_tmpVid);
        final String _tmpSecurityToken;
        _tmpSecurityToken = _cursor.getString(_cursorIndexOfSecurityToken);
        _item.setSecurityToken(_tmpSecurityToken);
        final String _tmpAccessKeyId;
        _tmpAccessKeyId = _cursor.getString(_cursorIndexOfAccessKeyId);
        _item.setAccessKeyId(_tmpAccessKeyId);
        final String _tmpAccessKeySecret;
        _tmpAccessKeySecret = _cursor.getString(_cursorIndexOfAccessKeySecret);
        _item.setAccessKeySecret(_tmpAccessKeySecret);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        _item.setRegion(_tmpRegion);
        final String _tmpVodFormat;
        _tmpVodFormat = _cursor.getString(_cursorIndexOfVodFormat);
        _item.setVodFormat(_tmpVodFormat);
        final int _tmpQualityIndex;
        _tmpQualityIndex = _cursor.getInt(_cursorIndexOfQualityIndex);
        _item.setQualityIndex(_tmpQualityIndex);
        final String _tmpDownloadFileName;
        _tmpDownloadFileName = _cursor.getString(_cursorIndexOfDownloadFileName);
        _item.setDownloadFileName(_tmpDownloadFileName);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(DownloadStatusConverter.toDownloadStatus(_tmp));
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query returns to the pool, on the normal path and after an
      // exception alike.
      _cursor.close();
      _statement.release();
    }
  }
}
