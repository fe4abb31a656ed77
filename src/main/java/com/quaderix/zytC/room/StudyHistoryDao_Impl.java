/*
 * Stores, changes, deletes and reads study-history rows in the `study_history` table, turning each
 * row into a StudyHistory object and back. Each public method is a suspending call: it wraps its
 * database work in a Callable and hands it to CoroutinesRoom.execute with the continuation, which
 * then produces the result or suspends. Writes go through adapters and shared statements built
 * once in the constructor and reused on every call, always inside a transaction that is marked
 * successful only after the statement has run. Reads acquire a bound query, walk the cursor column
 * by column, and release both cursor and query in a finally block.
 */
package com.quaderix.zytC.room;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quaderix.zytC.model.StudyHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements StudyHistoryDao on top of one RoomDatabase; every operation shares that database's
 * connection and transaction state.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StudyHistoryDao_Impl implements StudyHistoryDao {
    // Database used by all methods to open transactions and run queries; the adapters and shared
    // statements below are tied to this same instance.
    private final RoomDatabase __db;

    // Writes one StudyHistory as a row, with columns bound in the order of the INSERT column list.
    private final EntityInsertionAdapter<StudyHistory> __insertionAdapterOfStudyHistory;

    // Rewrites an existing row matched by its id; a call whose id matches no row changes nothing.
    private final EntityDeletionOrUpdateAdapter<StudyHistory> __updateAdapterOfStudyHistory;

    // Reusable statement that empties the whole table; callers must acquire it and release it
    // after use.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // Reusable statement that deletes rows older than a bound cut-off; the cut-off is rebound on
    // each acquire.
    private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryByDate;

    // Builds every write helper once, so each insert, update or delete call reuses the same SQL
    // text instead of rebuilding it.
    public StudyHistoryDao_Impl(RoomDatabase database) {
        super();
        this.__db = database;
        this.__insertionAdapterOfStudyHistory = new EntityInsertionAdapter<StudyHistory>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL rather than 0, and OR REPLACE lets a row
                // that clashes on a unique key be removed and replaced instead of failing.
                return "INSERT OR REPLACE INTO `study_history` (`id`,`courseId`,`courseName`,`courseHourId`,`courseHourName`,`play_img`,`type`,`process`,`playPosition`,`studyDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StudyHistory value) {
                // Parameter numbers follow the column list exactly: id is 1 and studyDate is 10,
                // so adding a column means changing both the SQL and these indexes.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getCourseId());
                // The three text fields may be null, so they are bound as SQL NULL; calling
                // bindString with null is not used here.
                if (value.getCourseName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getCourseName());
                }
                statement.bindLong(4, value.getCourseHourId());
                if (value.getCourseHourName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getCourseHourName());
                }
                if (value.getPlay_img() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getPlay_img());
                }
                statement.bindLong(7, value.getType());
                statement.bindLong(8, value.getProcess());
                statement.bindLong(9, value.getPlayPosition());
                statement.bindLong(10, value.getStudyDate());
            }
        };
        this.__updateAdapterOfStudyHistory = new EntityDeletionOrUpdateAdapter<StudyHistory>(database) {
            @Override
            public String createQuery() {
                // Every column, id included, is rewritten from the object, and the trailing WHERE
                // placeholder picks the row. OR REPLACE settles any unique-key clash the new
                // values cause by removing the clashing row.
                return "UPDATE OR REPLACE `study_history` SET `id` = ?,`courseId` = ?,`courseName` = ?,`courseHourId` = ?,`courseHourName` = ?,`play_img` = ?,`type` = ?,`process` = ?,`playPosition` = ?,`studyDate` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StudyHistory value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getCourseId());
                if (value.getCourseName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getCourseName());
                }
                statement.bindLong(4, value.getCourseHourId());
                if (value.getCourseHourName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getCourseHourName());
                }
                if (value.getPlay_img() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getPlay_img());
                }
                statement.bindLong(7, value.getType());
                statement.bindLong(8, value.getProcess());
                statement.bindLong(9, value.getPlayPosition());
                statement.bindLong(10, value.getStudyDate());
                // Parameter 11 feeds the WHERE clause with the same id bound at 1, so the id
                // itself never changes and only the row with that id is updated.
                statement.bindLong(11, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row in the table is deleted.
                final String _query = "DELETE FROM study_history";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteHistoryByDate = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Strict less-than: with a cut-off of 1000, a row whose studyDate is 999 is
                // deleted and one at exactly 1000 is kept.
                final String _query = "DELETE FROM study_history WHERE `studyDate` < ?";
                return _query;
            }
        };
    }

    // Saves one history row; true tells CoroutinesRoom the work writes, and the callable opens its
    // own transaction around the insert.
    @Override
    public Object insert(final StudyHistory history, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Begin, mark successful, then end in finally: if insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls the write back.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfStudyHistory.insert(history);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    // Updates the row whose id equals history's id; all ten columns are overwritten with the
    // object's current values.
    @Override
    public Object update(final StudyHistory history, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // handle binds the object through the update adapter and runs the UPDATE once.
                    __updateAdapterOfStudyHistory.handle(history);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    // Removes all study history in a single transaction.
    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The shared statement is taken before the transaction begins and given back only
                // after it ends, so no other caller can use it while this delete runs.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    // Release comes after endTransaction and sits in finally, so the statement is
                    // handed back even when the delete fails.
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, continuation);
    }

    // Deletes history whose studyDate is below date; rows dated on or after date remain.
    @Override
    public Object deleteHistoryByDate(final long date, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryByDate.acquire();
                int _argIndex = 1;
                // The cut-off is bound before the transaction starts; the statement has only one
                // placeholder, so index 1 is the only valid index.
                _stmt.bindLong(_argIndex, date);
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteHistoryByDate.release(_stmt);
                }
            }
        }, continuation);
    }

    // Returns every row, newest studyDate first; rows with equal dates come back in no order the
    // query fixes.
    @Override
    public Object getAllStudyHistory(Continuation<? super List<StudyHistory>> continuation) {
        final String _sql = "SELECT * FROM study_history ORDER BY `studyDate` DESC";
        // The second argument is the number of placeholders; 0 here since the SQL binds nothing.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // false marks this as a read, so the callable runs its query without opening a transaction
        // of its own.
        return CoroutinesRoom.execute(__db, false, new Callable<List<StudyHistory>>() {
            @Override
            public List<StudyHistory> call() throws Exception {
                // No cancellation signal is passed, so a query that has started runs to
                // completion.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column indexes are looked up once per call rather than once per row; a
                    // missing column makes getColumnIndexOrThrow throw instead of returning -1.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
                    final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
                    final int _cursorIndexOfCourseHourId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourId");
                    final int _cursorIndexOfCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourName");
                    final int _cursorIndexOfPlayImg = CursorUtil.getColumnIndexOrThrow(_cursor, "play_img");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfProcess = CursorUtil.getColumnIndexOrThrow(_cursor, "process");
                    final int _cursorIndexOfPlayPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "playPosition");
                    final int _cursorIndexOfStudyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "studyDate");
                    // The list is sized from the row count up front; an empty table gives an empty
                    // list, never null.
                    final List<StudyHistory> _result = new ArrayList<StudyHistory>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final StudyHistory _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final int _tmpCourseId;
                        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
                        final String _tmpCourseName;
                        // getString returns null for a NULL column, matching the null-to-NULL
                        // binding used when the row was written.
                        _tmpCourseName = _cursor.getString(_cursorIndexOfCourseName);
                        final int _tmpCourseHourId;
                        _tmpCourseHourId = _cursor.getInt(_cursorIndexOfCourseHourId);
                        final String _tmpCourseHourName;
                        _tmpCourseHourName = _cursor.getString(_cursorIndexOfCourseHourName);
                        final String _tmpPlay_img;
                        _tmpPlay_img = _cursor.getString(_cursorIndexOfPlayImg);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final int _tmpProcess;
                        _tmpProcess = _cursor.getInt(_cursorIndexOfProcess);
                        final int _tmpPlayPosition;
                        _tmpPlayPosition = _cursor.getInt(_cursorIndexOfPlayPosition);
                        final long _tmpStudyDate;
                        // studyDate is read as a long, unlike the other numeric columns, which are
                        // read as int.
                        _tmpStudyDate = _cursor.getLong(_cursorIndexOfStudyDate);
                        _item = new StudyHistory(_tmpId,_tmpCourseId,_tmpCourseName,_tmpCourseHourId,_tmpCourseHourName,_tmpPlay_img,_tmpType,_tmpProcess,_tmpPlayPosition,_tmpStudyDate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing the cursor and releasing the query in finally returns both resources
                    // even when mapping a row throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    // Looks up one row by the pair courseId and courseHourId, not by the row's id column.
    @Override
    public Object getStudyHistoryById(final int courseId, final int courseHourId,
            Continuation<? super StudyHistory> continuation) {
        final String _sql = "SELECT * FROM study_history WHERE `courseId`=? AND `courseHourId` = ?";
        // Two placeholders: courseId is bound at 1 and courseHourId at 2, in the order they appear
        // in the WHERE clause.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, courseId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, courseHourId);
        return CoroutinesRoom.execute(__db, false, new Callable<StudyHistory>() {
            @Override
            public StudyHistory call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
                    final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
                    final int _cursorIndexOfCourseHourId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourId");
                    final int _cursorIndexOfCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourName");
                    final int _cursorIndexOfPlayImg = CursorUtil.getColumnIndexOrThrow(_cursor, "play_img");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfProcess = CursorUtil.getColumnIndexOrThrow(_cursor, "process");
                    final int _cursorIndexOfPlayPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "playPosition");
                    final int _cursorIndexOfStudyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "studyDate");
                    final StudyHistory _result;
                    // Only the first row is mapped; if several rows share the same pair, which one
                    // comes first is not fixed by the query.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final int _tmpCourseId;
                        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
                        final String _tmpCourseName;
                        _tmpCourseName = _cursor.getString(_cursorIndexOfCourseName);
                        final int _tmpCourseHourId;
                        _tmpCourseHourId = _cursor.getInt(_cursorIndexOfCourseHourId);
                        final String _tmpCourseHourName;
                        _tmpCourseHourName = _cursor.getString(_cursorIndexOfCourseHourName);
                        final String _tmpPlay_img;
                        _tmpPlay_img = _cursor.getString(_cursorIndexOfPlayImg);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final int _tmpProcess;
                        _tmpProcess = _cursor.getInt(_cursorIndexOfProcess);
                        final int _tmpPlayPosition;
                        _tmpPlayPosition = _cursor.getInt(_cursorIndexOfPlayPosition);
                        final long _tmpStudyDate;
                        _tmpStudyDate = _cursor.getLong(_cursorIndexOfStudyDate);
                        _result = new StudyHistory(_tmpId,_tmpCourseId,_tmpCourseName,_tmpCourseHourId,_tmpCourseHourName,_tmpPlay_img,_tmpType,_tmpProcess,_tmpPlayPosition,_tmpStudyDate);
                    } else {
                        // No matching row yields null rather than an exception, so callers must
                        // handle a missing entry.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    // Returns at most limit rows, newest studyDate first; with 12 rows and a limit of 5, the 5
    // latest come back.
    @Override
    public Object getRecentlyStudyHistory(final int limit, Continuation<? super List<StudyHistory>> continuation) {
        final String _sql = "SELECT * FROM study_history ORDER BY `studyDate` DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // limit is bound as the LIMIT value; 0 gives an empty list, and in SQLite a negative limit
        // sets no upper bound.
        _statement.bindLong(_argIndex, limit);
        return CoroutinesRoom.execute(__db, false, new Callable<List<StudyHistory>>() {
            @Override
            public List<StudyHistory> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
                    final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
                    final int _cursorIndexOfCourseHourId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourId");
                    final int _cursorIndexOfCourseHourName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseHourName");
                    final int _cursorIndexOfPlayImg = CursorUtil.getColumnIndexOrThrow(_cursor, "play_img");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfProcess = CursorUtil.getColumnIndexOrThrow(_cursor, "process");
                    final int _cursorIndexOfPlayPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "playPosition");
                    final int _cursorIndexOfStudyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "studyDate");
                    final List<StudyHistory> _result = new ArrayList<StudyHistory>(_cursor.getCount());
                    // moveToNext starts before the first row, so the loop visits every returned
                    // row once and skips the body when the result is empty.
                    while (_cursor.moveToNext()) {
                        final StudyHistory _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final int _tmpCourseId;
                        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
                        final String _tmpCourseName;
                        _tmpCourseName = _cursor.getString(_cursorIndexOfCourseName);
                        final int _tmpCourseHourId;
                        _tmpCourseHourId = _cursor.getInt(_cursorIndexOfCourseHourId);
                        final String _tmpCourseHourName;
                        _tmpCourseHourName = _cursor.getString(_cursorIndexOfCourseHourName);
                        final String _tmpPlay_img;
                        _tmpPlay_img = _cursor.getString(_cursorIndexOfPlayImg);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        final int _tmpProcess;
                        _tmpProcess = _cursor.getInt(_cursorIndexOfProcess);
                        final int _tmpPlayPosition;
                        _tmpPlayPosition = _cursor.getInt(_cursorIndexOfPlayPosition);
                        final long _tmpStudyDate;
                        _tmpStudyDate = _cursor.getLong(_cursorIndexOfStudyDate);
                        _item = new StudyHistory(_tmpId,_tmpCourseId,_tmpCourseName,_tmpCourseHourId,_tmpCourseHourName,_tmpPlay_img,_tmpType,_tmpProcess,_tmpPlayPosition,_tmpStudyDate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Same cleanup order as the other reads: cursor first, then the pooled query,
                    // both even on failure.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
