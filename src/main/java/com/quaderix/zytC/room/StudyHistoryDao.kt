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
  @Query("SELECT * FROM StudyHistory ORDER BY studyTime DESC")
  suspend fun getAllStudyHistory(): List<StudyHistory>

  /**
   * Returns null when no row has this course and hour pair.
   */
  @Query("SELECT * FROM StudyHistory WHERE courseId = :courseId AND courseHourId = :courseHourId")
  suspend fun getStudyHistoryById(courseId: Int, courseHourId: Int): StudyHistory?

  @Query("SELECT * FROM StudyHistory WHERE endPlay = 0 ORDER BY studyTime DESC LIMIT :limit")
  suspend fun getRecentlyStudyHistory(limit: Int): List<StudyHistory>

  /**
   * 插入新的学习历史记录
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insert(history: StudyHistory)

  /**
   * Matches by primary key; has no effect when the row does not exist.
   */
  @Update
  suspend fun update(history: StudyHistory)

  /**
   * The cutoff is inclusive: rows whose studyTime equals date are deleted too.
   */
  @Query("DELETE FROM StudyHistory WHERE studyTime <= :date")
  suspend fun deleteHistoryByDate(date: Long)

  @Query("DELETE FROM StudyHistory")
  suspend fun deleteAll()
}
