/*
 * Room entity for one row of search_history: a keyword, stored in column searchKey, and the time
 * it was searched.
 */
package com.quaderix.zytC.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_history")
data class SearchHistory(
  @PrimaryKey(autoGenerate = true)
  var id: Int? = null,
  @ColumnInfo(name = "searchKey")
  var key: String?,
  var searchTime: Long = System.currentTimeMillis()
) {
  /**
   * A null id lets Room generate the key on insert, and searchTime defaults to the current clock.
   */
  constructor(keyword: String?) : this(key = keyword)
}
