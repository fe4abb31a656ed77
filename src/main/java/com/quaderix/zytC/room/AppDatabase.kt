/*
 * Room database over four entity tables, keeping one database file per logged-in user by putting
 * the stored user's id in front of zy-db. The companion holds a singleton that is built lazily
 * with double-checked locking on the companion object. closeDatabase closes the singleton and
 * clears it, so the next getInstance call builds a new one. That rebuild is how the file for a
 * different user gets opened after the stored user changes.
 */
package com.quaderix.zytC.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.quaderix.zytC.MyApp
import com.quaderix.zytC.model.DownloadInfo
import com.quaderix.zytC.model.DownloadStatusConverter
import com.quaderix.zytC.model.PlayDuration
import com.quaderix.zytC.model.SearchHistory
import com.quaderix.zytC.model.StudyHistory
import com.quaderix.zytC.model.User
import com.quaderix.zytC.util.getSpValue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@Database(entities = [SearchHistory::class, DownloadInfo::class, StudyHistory::class, PlayDuration::class],
    version = 1, exportSchema = true)
@TypeConverters(DownloadStatusConverter::class)
abstract class AppDatabase : RoomDatabase() {
  abstract fun searchHistoryDao(): SearchHistoryDao
  abstract fun downloadInfoDao(): DownloadInfoDao
  abstract fun studyHistoryDao(): StudyHistoryDao
  abstract fun playDurationDao(): PlayDurationDao
  
  companion object {
    private const val DATABASE_NAME = "zy-db"
    
    private fun buildDatabase(context: Context): AppDatabase {
      // If parsing gives no user, the user?.id fallback leaves the file name as plain zy-db. For
      // example, user id 42 gives 42zy-db.
      val userJson = getSpValue(key = "sp_key_user_info", default = "")
      val user = Gson().fromJson(userJson, User::class.java)
      // 按用户 id 区分数据库文件
      return Room.databaseBuilder(context, AppDatabase::class.java,
          "${user?.id ?: ""}$DATABASE_NAME").build()
    }
    
    @Volatile
    private var database: AppDatabase? = null

    val instance: AppDatabase
      @JvmName("instanceValue") get() = getInstance()
    
    private val executors: ExecutorService = Executors.newSingleThreadExecutor()
    
    fun getInstance(): AppDatabase {
      // The fast path reads the volatile field without locking. The second null check inside
      // synchronized stops two threads from each building a database.
      return database ?: synchronized(this) {
        database ?: buildDatabase(MyApp.instance).also { database = it }
      }
    }
    
    /**
     * If this is not called when the stored user changes, getInstance keeps returning the previous
     * user's database. The field is cleared even when the database was not open.
     */
    fun closeDatabase() {
      if (database?.isOpen == true) {
        database?.openHelper?.close() // Close the database
      }
      database = null // Reset the database instance
    }
  }
}
