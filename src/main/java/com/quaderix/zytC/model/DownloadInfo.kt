/*
 * Holds one downloadable item (a course directory, a video lesson or a file) as a Room row in
 * download_info. The same object serves as a multi-type list adapter item and can be sent through
 * a Parcel. Identity comes from type-specific keys rather than the generated id. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in identical order, and status travels as its
 * enum name.
 */
package com.quaderix.zytC.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.chad.library.adapter.base.entity.MultiItemEntity

@Entity(tableName = "download_info")
data class DownloadInfo(
    @PrimaryKey(autoGenerate = true)
    var id:Long=0,
    var courseId: Int=-1,
    var courseHourId: Int=-1,
    var courseName:String="",
    var courseHourName: String="",
    var firstCourseHourName: String="",
    var courseUrl: String="",
    var courseHourUrl: String="",
    var playStatus: Int=0,
    var courseHourCount: Int=0,
    var type: Int=DownloadType.Dir,
    var localPath:String="",
    var vid: String="",
    var securityToken: String="",
    var accessKeyId: String="",
    var accessKeySecret: String="",
    var region: String="",
    var vodFormat: String="",
    var qualityIndex: Int=0,
    var downloadFileName: String="",
    var downloadUrl: String="",
    var status: DownloadStatus=DownloadStatus.Idle,
    var size: Int=0,
    var progress: Int=0,
    @Ignore
    var downloadSpeed: Long = 0) : MultiItemEntity, Parcelable{
    /**
     * Complete maps to 1 and every other status maps to 2, so an adapter can split finished
     * downloads from the rest.
     */
    override val itemType: Int
        get() = if (status == DownloadStatus.Complete) 1 else 2

    /**
     * Id, names, status and progress play no part here, so two rows with different ids but the
     * same courseId and type Dir count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other==null) return false
        if (this === other) return true
        if (other !is DownloadInfo) return false
        // Items of different types never match, even when their key fields coincide.
        if (type != other.type) return false

        // Type AUDIO (1) falls to else, so such an item equals only itself, through the reference
        // check above.
        return when (type) {
            DownloadType.Dir -> other.courseId == courseId
            DownloadType.Video->other.courseId == courseId && other.courseHourId == courseHourId && other.vid==vid
            DownloadType.File->other.courseId == courseId && other.courseHourId == courseHourId && other.downloadUrl==downloadUrl
            else -> false
        }
    }
    /**
     * Hashes the same keys that equals compares, plus type, so equal items always hash alike.
     */
    override fun hashCode(): Int {
        return when (type) {
            DownloadType.Dir -> arrayOf<Any>(courseId, type).contentHashCode()
            DownloadType.Video -> arrayOf<Any>(courseId, courseHourId, type,vid).contentHashCode()
            DownloadType.File -> arrayOf<Any>(courseId, courseHourId, type,downloadUrl).contentHashCode()
            else -> super.hashCode()
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here is a contract with createFromParcel, so adding or moving a field means
     * changing both methods together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(courseId)
        parcel.writeInt(courseHourId)
        parcel.writeString(courseName)
        parcel.writeString(courseHourName)
        parcel.writeString(firstCourseHourName)
        parcel.writeString(courseUrl)
        parcel.writeString(courseHourUrl)
        parcel.writeInt(playStatus)
        parcel.writeInt(courseHourCount)
        parcel.writeInt(type)
        parcel.writeString(localPath)
        parcel.writeString(vid)
        parcel.writeString(securityToken)
        parcel.writeString(accessKeyId)
        parcel.writeString(accessKeySecret)
        parcel.writeString(region)
        parcel.writeString(vodFormat)
        parcel.writeInt(qualityIndex)
        parcel.writeString(downloadFileName)
        parcel.writeString(downloadUrl)
        // The name is written here, and DownloadStatus.valueOf reads it back; an unknown name
        // throws on read.
        parcel.writeString(status.name)
        parcel.writeInt(size)
        parcel.writeInt(progress)
        parcel.writeLong(downloadSpeed)
    }



    companion object CREATOR : Parcelable.Creator<DownloadInfo>{


        /**
         * Each readString uses !!, which depends on writeToParcel always writing the non-null
         * String properties.
         */
        override fun createFromParcel(parcel: Parcel): DownloadInfo {
            // Reads the fields in the same order writeToParcel writes them
            return DownloadInfo(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                DownloadStatus.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong()
            )
        }

        /**
         * Parcelable.Creator requires a typed array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<DownloadInfo?> {
            return arrayOfNulls(size)
        }
    }


}
