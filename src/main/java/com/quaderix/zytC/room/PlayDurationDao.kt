/*
 * Suspend Room access to PlayDuration rows keyed by a formatted date string. Callers can read one
 * day's rows and delete all other dates.
 */
package com.quaderix.zytC.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.quaderix.zytC.model.PlayDuration

@Dao
interface PlayDurationDao {
  
  /**
   * Uses the default ABORT strategy, so inserting an existing primary key throws.
   */
  @Insert
  suspend fun insert(duration: PlayDuration)
  
  @Update
  suspend fun update(duration: PlayDuration)
  
  /**
   * 获取指定日期格式下的播放时长
   */
  @Query("SELECT * FROM PlayDuration WHERE playDateFormat = :dateFormat")
  suspend fun getDurationsByFormat(dateFormat: String): List<PlayDuration>
  
  /**
   * 删除指定日期之外的播放时长（只留下这一天的）
   */
  @Query("DELETE FROM PlayDuration WHERE playDateFormat != :dateFormat")
  suspend fun deleteHistoryByDate(dateFormat: String)
}
