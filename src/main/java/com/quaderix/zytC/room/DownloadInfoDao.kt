/*
 * Room queries over download_info, where each row has a type: a directory row per course, and file
 * or video rows per course hour. Files are found by course hour plus download URL, and videos by
 * course hour plus vid, with each type default matching its lookup. These methods are not suspend
 * functions, and Room rejects main-thread calls unless the builder allows them, which
 * AppDatabase's builder does not.
 */
package com.quaderix.zytC.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.quaderix.zytC.model.DownloadInfo
import com.quaderix.zytC.model.DownloadType

@Dao
interface DownloadInfoDao {
  
  @Query("SELECT*FROM download_info WHERE courseId=:courseId AND type=:type")
  fun getCourseList(courseId: Int, type: Int = DownloadType.Dir): List<DownloadInfo>
  
  @Query("SELECT*FROM download_info WHERE type=:type")
  fun getAllCourseList(type: Int = DownloadType.Dir): List<DownloadInfo>
  
  @Query("SELECT*FROM download_info WHERE courseId=:courseId AND courseHourId=:courseHourId AND downloadUrl=:downloadUrl AND type=:type")
  fun getCourseFileList(courseId: Int, courseHourId: Int, downloadUrl: String, type: Int = DownloadType.File): List<DownloadInfo>
  
  @Query("SELECT*FROM download_info WHERE courseId=:courseId AND courseHourId=:courseHourId AND vid=:vid AND type=:type")
  fun getCourseVideoList(courseId: Int, courseHourId: Int, vid: String, type: Int = DownloadType.Video): List<DownloadInfo>
  
  /**
   * Because the filter is type != Dir, this returns every file and video row of the course but not
   * its directory row.
   */
  @Query("SELECT*FROM download_info WHERE courseId=:courseId AND type!=:type")
  fun getCourseAllHourList(courseId: Int, type: Int = DownloadType.Dir): List<DownloadInfo>
  
  @Query("SELECT*FROM download_info")
  fun getAll(): List<DownloadInfo>
  
  /**
   * id自增，主键判重
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insert(model: DownloadInfo): Long
  
  @Update
  fun update(model: DownloadInfo)
  
  /**
   * There is no type filter, so this removes the course's directory row and all its hour rows in
   * one statement.
   */
  @Query("DELETE FROM download_info WHERE courseId=:courseId")
  fun deleteCourse(courseId: Int)
  
  @Query("DELETE FROM download_info WHERE courseId=:courseId AND courseHourId=:courseHourId AND vid=:vid")
  fun deleteCourseVideo(courseId: Int, courseHourId: Int, vid: String)
  
  @Query("DELETE FROM download_info WHERE courseId=:courseId AND courseHourId=:courseHourId AND downloadUrl=:downloadUrl")
  fun deleteCourseFile(courseId: Int, courseHourId: Int, downloadUrl: String)
}
