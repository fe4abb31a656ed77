/*
 * Stores and reads search history as suspend calls run through CoroutinesRoom.execute, with
 * inserts and the full delete done in transactions. Reads return either all entries, newest first,
 * or the first entry whose key contains the given text. Both reads map rows through
 * __entityFromCursor, so the nullable id and key are handled in one place.
 */
package com.quaderix.zytC.room;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quaderix.zytC.model.SearchHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchHistoryDao_Impl implements SearchHistoryDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<SearchHistory> __insertionAdapterOfSearchHistory;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public SearchHistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchHistory = new EntityInsertionAdapter<SearchHistory>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites a row whose id already exists. Nothing is unique on
                // searchKey, so inserting the same key twice with null ids leaves two rows.
                return "INSERT OR REPLACE INTO `search_history` (`id`,`searchKey`,`searchTime`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
                // A null id is bound as NULL, so the database picks the key of a new row.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getKey() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getKey());
                }
                // searchTime is a primitive long, so a value is always bound; the column is NOT
                // NULL.
                stmt.bindLong(3, value.getSearchTime());
            }
        };
        // With no WHERE clause this statement empties the table, and AUTOINCREMENT still keeps
        // later ids above the deleted ones.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM search_history";
                return _query;
            }
        };
    }

    @Override
    public Object insert(final SearchHistory history, final Continuation<? super Unit> continuation) {
        // true runs the insert on Room's transaction executor, and the explicit transaction rolls
        // back if the insert throws.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfSearchHistory.insert(history);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired before the transaction and released in finally after
                // the transaction ends, so the shared statement is always returned.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object getAllSearchHistory(final Continuation<? super List<SearchHistory>> continuation) {
        // Rows come newest first by searchTime; rows with equal times come in no guaranteed order.
        final String _sql = "SELECT * FROM search_history ORDER BY searchTime DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.execute(__db, false, new Callable<List<SearchHistory>>() {
            @Override
            public List<SearchHistory> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
                    final int _cursorIndexOfSearchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "searchTime");
                    final List<SearchHistory> _result = new ArrayList<SearchHistory>(_cursor.getCount());
                    // Every row is mapped in cursor order, so the list keeps the ORDER BY.
                    while (_cursor.moveToNext()) {
                        _result.add(__entityFromCursor(_cursor, _cursorIndexOfId, _cursorIndexOfKey, _cursorIndexOfSearchTime));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getSearchHistoryByKey(final String key, final Continuation<? super SearchHistory> continuation) {
        // This is a substring match, with '%' joined around the key, so "ab" matches "xaby".
        // SQLite LIKE ignores ASCII case, and a % or _ inside the key acts as a wildcard.
        final String _sql = "SELECT * FROM search_history WHERE searchKey LIKE '%' || ? || '%'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null key makes the pattern NULL, which matches nothing, so the call returns null. An
        // empty key matches every row with a non-null searchKey.
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        return CoroutinesRoom.execute(__db, false, new Callable<SearchHistory>() {
            @Override
            public SearchHistory call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
                    final int _cursorIndexOfSearchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "searchTime");
                    final SearchHistory _result;
                    // Only the first row is read. Without ORDER BY, which of several matching rows
                    // comes first is not specified.
                    if (_cursor.moveToFirst()) {
                        _result = __entityFromCursor(_cursor, _cursorIndexOfId, _cursorIndexOfKey, _cursorIndexOfSearchTime);
                    } else {
                        // When no row matches, the caller receives null.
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

    // Maps the cursor's current row. Callers look up the column indices once and pass them in, so
    // each row skips the name lookup.
    private SearchHistory __entityFromCursor(Cursor _cursor, int _cursorIndexOfId, int _cursorIndexOfKey,
            int _cursorIndexOfSearchTime) {
        final Integer _tmpId;
        // Checks isNull first so that a NULL id becomes null rather than whatever getInt returns
        // for NULL.
        if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
        } else {
            _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
            _tmpKey = null;
        } else {
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final long _tmpSearchTime;
        // searchTime is NOT NULL, so it is read without a null check.
        _tmpSearchTime = _cursor.getLong(_cursorIndexOfSearchTime);
        return new SearchHistory(_tmpId, _tmpKey, _tmpSearchTime);
    }

    // No type converters are needed; AppDatabase_Impl reports this to Room.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
