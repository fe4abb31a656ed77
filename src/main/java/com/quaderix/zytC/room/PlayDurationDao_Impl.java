/*
 * Runs the play-duration queries as suspend calls. Each method wraps its SQL in a Callable that
 * CoroutinesRoom.execute runs on Room's executors, and the write calls run inside a database
 * transaction. Rows are grouped by their playDateFormat text: a day's rows are read back by exact
 * match, and deleteHistoryByDate removes every other day. Adapters and statements are built once
 * in the constructor and reused.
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

import com.quaderix.zytC.model.PlayDuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlayDurationDao_Impl implements PlayDurationDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PlayDuration> __insertionAdapterOfPlayDuration;

    private final EntityDeletionOrUpdateAdapter<PlayDuration> __updateAdapterOfPlayDuration;

    private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryByDate;

    public PlayDurationDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // OR ABORT makes an insert whose id already exists fail with a constraint error and roll
        // back its transaction. An id of 5 aborts when row 5 exists, while an id of 0 always adds
        // a row.
        this.__insertionAdapterOfPlayDuration = new EntityInsertionAdapter<PlayDuration>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL, so the database picks the key of a new row.
                return "INSERT OR ABORT INTO `PlayDuration` (`id`,`playDuration`,`playDateFormat`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlayDuration value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getPlayDuration());
                // The date is bound without a null check, which matches the NOT NULL column.
                stmt.bindString(3, value.getPlayDateFormat());
            }
        };
        this.__updateAdapterOfPlayDuration = new EntityDeletionOrUpdateAdapter<PlayDuration>(__db) {
            @Override
            public String createQuery() {
                // The id is set to itself and matched on the fourth parameter. A PlayDuration that
                // was never stored keeps id 0, which no AUTOINCREMENT key equals, so updating it
                // changes no row and raises nothing.
                return "UPDATE OR ABORT `PlayDuration` SET `id` = ?,`playDuration` = ?,`playDateFormat` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlayDuration value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getPlayDuration());
                stmt.bindString(3, value.getPlayDateFormat());
                stmt.bindLong(4, value.getId());
            }
        };
        // One compiled statement is shared between calls. acquire and release hand it out so that
        // concurrent calls do not bind over each other.
        this.__preparedStmtOfDeleteHistoryByDate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Keeps only the rows of the given day.
                final String _query = "DELETE FROM PlayDuration WHERE playDateFormat != ?";
                return _query;
            }
        };
    }

    @Override
    public Object insert(final PlayDuration duration, final Continuation<? super Unit> continuation) {
        // true marks the call as a write, so it runs on Room's transaction executor.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // An exception from the insert skips setTransactionSuccessful, so the
                // endTransaction in finally rolls the insert back.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfPlayDuration.insert(duration);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object update(final PlayDuration duration, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // handle returns the number of rows changed. That number is dropped, so
                    // callers cannot tell whether any row matched.
                    __updateAdapterOfPlayDuration.handle(duration);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteHistoryByDate(final String dateFormat, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired before binding and released only after endTransaction,
                // so no other call reuses it mid-delete.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryByDate.acquire();
                int _argIndex = 1;
                // A null date binds NULL, and playDateFormat != NULL is never true in SQL, so
                // nothing is deleted. Any non-null date deletes the rows of every other date.
                if (dateFormat == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, dateFormat);
                }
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

    @Override
    public Object getDurationsByFormat(final String dateFormat,
            final Continuation<? super List<PlayDuration>> continuation) {
        // The query is acquired and bound on the calling thread, before execute. It is released in
        // the callable's finally once the cursor has been read.
        final String _sql = "SELECT * FROM PlayDuration WHERE playDateFormat = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null date binds NULL, and = NULL matches no row, so the result is an empty list, the
        // same as for a date with no rows.
        if (dateFormat == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, dateFormat);
        }
        // false makes this a plain read, run on the query executor outside any transaction.
        return CoroutinesRoom.execute(__db, false, new Callable<List<PlayDuration>>() {
            @Override
            public List<PlayDuration> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are found by name once per query, so the column order of SELECT *
                    // does not matter; a missing column throws.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfPlayDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "playDuration");
                    final int _cursorIndexOfPlayDateFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "playDateFormat");
                    // The list is sized to the row count so that it does not grow while filling.
                    final List<PlayDuration> _result = new ArrayList<PlayDuration>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PlayDuration _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final long _tmpPlayDuration;
                        _tmpPlayDuration = _cursor.getLong(_cursorIndexOfPlayDuration);
                        final String _tmpPlayDateFormat;
                        // Reads NULL as null, although the table's NOT NULL column never stores
                        // one.
                        if (_cursor.isNull(_cursorIndexOfPlayDateFormat)) {
                            _tmpPlayDateFormat = null;
                        } else {
                            _tmpPlayDateFormat = _cursor.getString(_cursorIndexOfPlayDateFormat);
                        }
                        // The arguments follow the constructor's order: id, duration, date.
                        _item = new PlayDuration(_tmpId, _tmpPlayDuration, _tmpPlayDateFormat);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    // No type converters are needed; AppDatabase_Impl reports this list to Room.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
