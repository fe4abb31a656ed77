/*
 * Suspend Room access to search_history: all entries newest first, lookup by substring, insert
 * with replacement, and clearing everything.
 */
package com.quaderix.zytC.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.quaderix.zytC.model.SearchHistory

@Dao
interface SearchHistoryDao {
  /**
   * 获取所有搜索历史记录
   */
  @Query("SELECT * FROM search_history ORDER BY searchTime DESC")
  suspend fun getAllSearchHistory(): List<SearchHistory>
  
  /**
   * Matches key anywhere inside searchKey. With several matches, only the first row is returned,
   * and with no match the result is null.
   */
  @Query("SELECT * FROM search_history WHERE searchKey LIKE '%' || :key || '%'")
  suspend fun getSearchHistoryByKey(key: String): SearchHistory?
  
  /**
   * 插入新的搜索历史记录
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insert(history: SearchHistory)
  
  @Query("DELETE FROM search_history")
  suspend fun deleteAll()
}
