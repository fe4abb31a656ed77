/*
 * Suspend Room access to study_history rows identified by course and course hour. It lists entries
 * newest first, fetches the most recent N, inserts with replacement, and deletes either rows older
 * than a cutoff timestamp or all rows.
 */
package com.quaderix.zytC.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.quaderix.zytC.model.StudyHistory

@Dao
interface StudyHistoryDao {
  /**
   * 获取所有学习历史记录
   */
  @Query("SELECT * FROM study_history ORDER BY studyDate DESC")
  suspend fun getAllStudyHistory(): List<StudyHistory>

  /**
   * Returns null when no row exists for this course and hour pair, so callers can choose between
   * insert and update.
   */
  @Query("SELECT * FROM study_history WHERE courseId = :courseId AND courseHourId = :courseHourId")
  suspend fun getStudyHistoryById(courseId: Int, courseHourId: Int): StudyHistory?

  @Query("SELECT * FROM study_history ORDER BY studyDate DESC LIMIT :limit")
  suspend fun getRecentlyStudyHistory(limit: Int): List<StudyHistory>

  /**
   * 插入新的学习历史记录
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insert(history: StudyHistory)

  /**
   * Matches rows by primary key and changes nothing when no row has that key.
   */
  @Update
  suspend fun update(history: StudyHistory)

  /**
   * The cutoff is exclusive: rows whose studyDate equals date are kept.
   */
  @Query("DELETE FROM study_history WHERE studyDate < :date")
  suspend fun deleteHistoryByDate(date: Long)

  @Query("DELETE FROM study_history")
  suspend fun deleteAll()
}
