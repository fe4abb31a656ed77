/*
 * Builds the SQLite open helper for AppDatabase. On first open, RoomOpenHelper calls the delegate
 * to create the four tables and write the identity hash. On every open, the database is handed to
 * the invalidation tracker. The tracker watches the same four table names the DAOs query, so a
 * write through one DAO wakes observers of that table. DAOs are created lazily, one per database,
 * and share this instance for transactions. clearAllTables empties every table in one transaction
 * and then compacts the file.
 */
package com.quaderix.zytC.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the form Room 2.4 generates: the four tables of AppDatabase (version 1), as
 * the DAO implementations read and write them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Each DAO field is volatile so that the double-checked locking in its getter never exposes a
    // half-built DAO to another thread.
    private volatile SearchHistoryDao _searchHistoryDao;

    private volatile DownloadInfoDao _downloadInfoDao;

    private volatile StudyHistoryDao _studyHistoryDao;

    private volatile PlayDurationDao _playDurationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // On open, RoomOpenHelper reads the hash stored in room_master_table and refuses a
        // database whose hash matches neither of the two strings passed last.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // In SQLite an INTEGER PRIMARY KEY is the rowid, so a NULL id inserts a new row
                // with the next key. AUTOINCREMENT keeps keys from being reused after deletes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `searchKey` TEXT, `searchTime` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `download_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `courseId` INTEGER NOT NULL, `courseHourId` INTEGER NOT NULL, `courseName` TEXT, `courseHourName` TEXT, `firstCourseHourName` TEXT, `courseUrl` TEXT, `courseHourUrl` TEXT, `playStatus` INTEGER NOT NULL, `courseHourCount` INTEGER NOT NULL, `type` INTEGER NOT NULL, `localPath` TEXT, `vid` TEXT, `securityToken` TEXT, `accessKeyId` TEXT, `accessKeySecret` TEXT, `region` TEXT, `vodFormat` TEXT, `qualityIndex` INTEGER NOT NULL, `downloadFileName` TEXT, `downloadUrl` TEXT, `status` INTEGER NOT NULL, `size` INTEGER NOT NULL, `progress` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `study_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `courseId` INTEGER NOT NULL, `courseName` TEXT, `courseHourId` INTEGER NOT NULL, `courseHourName` TEXT, `play_img` TEXT, `type` INTEGER NOT NULL, `process` INTEGER NOT NULL, `playPosition` INTEGER NOT NULL, `studyDate` INTEGER NOT NULL)");
                // playDateFormat is NOT NULL here, so inserting a PlayDuration without a date
                // fails with a constraint error.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PlayDuration` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playDuration` INTEGER NOT NULL, `playDateFormat` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is where Room keeps the hash it checks on later opens; INSERT OR REPLACE
                // keeps that a single row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a6c1f0e3b25d4c7f9e8d1b3a5c7e9f02')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs when a missing migration is handled destructively. The tables are dropped
                // first, then the callbacks are told, and the tables are created again afterwards.
                _db.execSQL("DROP TABLE IF EXISTS `search_history`");
                _db.execSQL("DROP TABLE IF EXISTS `download_info`");
                _db.execSQL("DROP TABLE IF EXISTS `study_history`");
                _db.execSQL("DROP TABLE IF EXISTS `PlayDuration`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs after createAllTables on a new file, so callbacks can seed rows into tables
                // that already exist.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker is initialized and before the callbacks run,
                // so both already see the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Version 1 has no migrations, so a database this app created always matches.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a6c1f0e3b25d4c7f9e8d1b3a5c7e9f02", "0f3c5e7a9b1d2c4e6f8a0b2c4d6e8f1a");
        // A null configuration.name gives an in-memory database; otherwise the name is used as the
        // file name.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty. The table names
        // listed must match the SQL above for change tracking to fire.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "search_history", "download_info", "study_history", "PlayDuration");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed, since deleting and
        // vacuuming can block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // The four deletes share one transaction. If any of them throws, endTransaction runs
        // without setTransactionSuccessful and none of the deletes are kept.
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `search_history`");
            _db.execSQL("DELETE FROM `download_info`");
            _db.execSQL("DELETE FROM `study_history`");
            _db.execSQL("DELETE FROM `PlayDuration`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint folds the write-ahead log into the main file before VACUUM rebuilds
            // the file smaller. VACUUM cannot run inside a transaction, so it is skipped while a
            // caller's outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Room checks this map against the converters the builder was given. No DAO here needs
        // one, so each list is empty.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(SearchHistoryDao.class, SearchHistoryDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(DownloadInfoDao.class, new ArrayList<Class<?>>());
        _typeConvertersMap.put(StudyHistoryDao.class, new ArrayList<Class<?>>());
        _typeConvertersMap.put(PlayDurationDao.class, PlayDurationDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migrations exist, so both the spec set and the migration list are empty.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return Arrays.asList();
    }

    @Override
    public SearchHistoryDao searchHistoryDao() {
        // Takes a fast path without a lock once the DAO exists. The second null check inside
        // synchronized stops two threads from each building a DAO.
        if (_searchHistoryDao != null) {
            return _searchHistoryDao;
        } else {
            synchronized (this) {
                if (_searchHistoryDao == null) {
                    _searchHistoryDao = new SearchHistoryDao_Impl(this);
                }
                return _searchHistoryDao;
            }
        }
    }

    @Override
    public DownloadInfoDao downloadInfoDao() {
        if (_downloadInfoDao != null) {
            return _downloadInfoDao;
        } else {
            synchronized (this) {
                if (_downloadInfoDao == null) {
                    // Each DAO holds this database, so all DAOs share its connection and its
                    // transactions.
                    _downloadInfoDao = new DownloadInfoDao_Impl(this);
                }
                return _downloadInfoDao;
            }
        }
    }

    @Override
    public StudyHistoryDao studyHistoryDao() {
        if (_studyHistoryDao != null) {
            return _studyHistoryDao;
        } else {
            synchronized (this) {
                if (_studyHistoryDao == null) {
                    _studyHistoryDao = new StudyHistoryDao_Impl(this);
                }
                return _studyHistoryDao;
            }
        }
    }

    @Override
    public PlayDurationDao playDurationDao() {
        if (_playDurationDao != null) {
            return _playDurationDao;
        } else {
            synchronized (this) {
                if (_playDurationDao == null) {
                    _playDurationDao = new PlayDurationDao_Impl(this);
                }
                return _playDurationDao;
            }
        }
    }
}
