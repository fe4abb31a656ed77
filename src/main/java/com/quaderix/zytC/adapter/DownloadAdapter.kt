/*
 * Shows download records in two layouts, finished and unfinished, picked by each record's
 * itemType, with a checkbox column shown only while deleteAble is true. Checked rows are kept in
 * checkData as data indexes, and the checkbox is a child-click view, so toggling is left to
 * whoever listens for child clicks. updateData copies an incoming update onto the matching record:
 * it rebinds the whole row once the record is complete and otherwise updates the speed, progress
 * and title views in place. deleteData removes a matching record. Both find the record through
 * DownloadInfo.equals.
 */
package com.quaderix.zytC.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.widget.ContentLoadingProgressBar

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.DownloadInfo
import com.quaderix.zytC.model.DownloadStatus
import com.quaderix.zytC.util.loadImage

import java.math.BigDecimal

import org.jetbrains.anko.buttonDrawableResource
import org.jetbrains.anko.find

class DownloadAdapter : BaseMultiItemQuickAdapter<DownloadInfo, BaseViewHolder>(null) {
    companion object {
        const val STATUS_FINISHED = 1
        const val STATUS_UNFINISHED = 2
    }

    var deleteAble = false
    /**
     * Holds data indexes, not adapter positions, matching the header-adjusted position computed in
     * convert.
     */
    var checkData = arrayListOf<Int>()

    init {
        addItemType(STATUS_FINISHED, R.layout.item_download_finished)
        addItemType(STATUS_UNFINISHED, R.layout.item_download_unfinished)

        // Taps on the checkbox reach the adapter's child-click listener; nothing in this class
        // changes checkData.
        addChildClickViewIds(R.id.checkBox)
    }

    // item.type: 0 course, 1 audio, 2 video, 3 attachment
    override fun convert(holder: BaseViewHolder, item: DownloadInfo) {
        if (item.itemType == STATUS_FINISHED) {
            holder.itemView.run {
                // Subtracting headerLayoutCount turns the adapter position into a data index, the
                // form checkData stores.
                val position = holder.absoluteAdapterPosition - headerLayoutCount

                val checkBox = find<CheckBox>(R.id.checkBox)
                checkBox.visibility = if (deleteAble) View.VISIBLE else View.GONE
                checkBox.isChecked = checkData.contains(position)

                val ivType = find<ImageView>(R.id.ivType)
                // Types other than 1 and 2 get resource 0, and the next statement hides the icon
                // for them anyway.
                ivType.setImageResource(
                    when (item.type) {
                        1 -> R.mipmap.ic_list_item_audio
                        2 -> R.mipmap.ic_recommend_home_list_play
                        else -> 0
                    }
                )
                ivType.visibility = if (item.type == 1 || item.type == 2) View.VISIBLE else View.GONE
                when (item.type) {
                    0 -> {
                        find<ImageView>(R.id.ivCover).run {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            loadImage(item.courseUrl)
                        }
                    }
                    1, 2 -> {
                        find<ImageView>(R.id.ivCover).run {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            loadImage(item.courseHourUrl)
                        }
                    }
                    // Attachments get a cover chosen by file-name suffix: "data.xls" gives the
                    // Excel icon, "deck.ppt" the slides icon, and any other name the default
                    // document icon.
                    3 -> {
                        val type = item.downloadFileName
                        find<ImageView>(R.id.ivCover).run {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            setImageResource(
                                when {
                                    type.endsWith("xls") -> R.mipmap.ic_excel
                                    type.endsWith("ppt") -> R.mipmap.ic_ppt
                                    else -> R.mipmap.ic_world
                                }
                            )
                        }
                    }
                }
                // The title is empty for attachments, which show their file name in the subtitle
                // instead.
                find<TextView>(R.id.tvTitle).text = when (item.type) {
                    0 -> item.courseName
                    1, 2 -> item.courseHourName
                    else -> ""
                }
                find<TextView>(R.id.tvSubtitle).text = when (item.type) {
                    0 -> String.format(context.getString(R.string.first_class_), item.firstCourseHourName)
                    3 -> item.downloadFileName
                    else -> ""
                }
                find<TextView>(R.id.tvCount).text = when (item.type) {
                    0 -> String.format(context.getString(R.string.download_count_), item.courseHourCount.toString())
                    // A playStatus of 1 shows the watched label, and any other value shows not
                    // watched.
                    1, 2 -> if (item.playStatus == 1) context.getString(R.string.have_watched) else context.getString(R.string.not_watch)
                    else -> ""
                }
                // 白天黑夜
                find<CheckBox>(R.id.checkBox).buttonDrawableResource =
                    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) R.drawable.check_agreement_night
                    else R.drawable.check_agreement
            }
        } else if (item.itemType == STATUS_UNFINISHED) {
            holder.itemView.run {
                // Same header-adjusted index as in the finished branch, so checked state lines up
                // across both layouts.
                val position = holder.absoluteAdapterPosition - headerLayoutCount

                val checkBox = find<CheckBox>(R.id.checkBox)
                checkBox.visibility = if (deleteAble) View.VISIBLE else View.GONE
                checkBox.isChecked = checkData.contains(position)

                // In this layout tvCount holds a name, not a count, and only types 2 and 3 fill
                // it, so audio rows stay blank.
                find<TextView>(R.id.tvCount).text = when (item.type) {
                    2 -> item.courseHourName
                    3 -> item.downloadFileName
                    else -> ""
                }
                find<TextView>(R.id.tvSpeed).text = getSpeed(item.downloadSpeed)
                // Complete and any other status leave the title blank.
                find<TextView>(R.id.tvTitle).text = when (item.status) {
                    DownloadStatus.Start -> context.getString(R.string.downloading)
                    DownloadStatus.Stop -> context.getString(R.string.stop_download)
                    DownloadStatus.Error -> context.getString(R.string.error_download)
                    DownloadStatus.Wait -> context.getString(R.string.waiting)
                    else -> ""
                }
                find<ContentLoadingProgressBar>(R.id.progressBar).progress = item.progress
                // 白天黑夜
                find<CheckBox>(R.id.checkBox).buttonDrawableResource =
                    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) R.drawable.check_agreement_night
                    else R.drawable.check_agreement
            }
        }
    }

    /**
     * Divides by 1024 at each step with integer division, so fractions are dropped: 1536 gives
     * "1KB/S", and 3145728 gives 3072 KB, then "3MB/S". A negative size is below 1024 and is
     * returned as bytes.
     */
    private fun getSpeed(size: Long): String {
        val kb = 1024L

        if (size < kb) return "${size}B/S"

        // The division has already produced a whole long, so wrapping it in BigDecimal and reading
        // it back returns the same value.
        val _KB = BigDecimal(size / kb).longValueExact()
        if (_KB < kb) return "${_KB}KB/S"

        val _MB = BigDecimal(_KB / kb).longValueExact()
        if (_MB < kb) return "${_MB}MB/S"

        return "${BigDecimal(_MB / kb).longValueExact()}GB/S"
    }

    /**
     * 更新
     */
    fun updateData(downloadInfo: DownloadInfo) {
        // A linear scan that stops at the first equal record. When nothing matches, no row
        // changes.
        for (i in data.indices) {
            val bean = getItem(i)

            if (bean.equals(downloadInfo)) {
                // This tests the progress already stored, before the new progress is copied in. A
                // record already at 100 becomes Complete whatever status arrives, while an update
                // that first brings it to 100 keeps the incoming status until the next update.
                if (bean.progress == 100) bean.status = DownloadStatus.Complete
                else bean.status = downloadInfo.status
                bean.progress = downloadInfo.progress
                bean.downloadSpeed = downloadInfo.downloadSpeed
                bean.localPath = downloadInfo.localPath
                if (bean.status == DownloadStatus.Complete) {
                    this.data[i] = bean
                    // A complete record gets a full rebind, so convert redraws the row from the
                    // record.
                    notifyItemChanged(i)
                } else {
                    (getViewByPosition(i, R.id.tvSpeed) as? TextView)?.run {
                        text = getSpeed(bean.downloadSpeed)
                    }
                    (getViewByPosition(i, R.id.progressBar) as? ContentLoadingProgressBar)?.run {
                        progress = bean.progress
                    }
                    (getViewByPosition(i, R.id.tvTitle) as? TextView)?.run {
                        // Same status-to-text mapping as in convert, so in-place updates match a
                        // full rebind.
                        text = when (bean.status) {
                            DownloadStatus.Start -> context.getString(R.string.downloading)
                            DownloadStatus.Stop -> context.getString(R.string.stop_download)
                            DownloadStatus.Error -> context.getString(R.string.error_download)
                            DownloadStatus.Wait -> context.getString(R.string.waiting)
                            else -> ""
                        }
                    }
                }
                break
            }
        }
    }

    /**
     * Removes only the first record equal to mediaInfo; removeAt also notifies the list of the
     * removal.
     */
    fun deleteData(mediaInfo: DownloadInfo) {
        for (i in data.indices) {
            val bean = getItem(i)

            if (bean.equals(mediaInfo)) {
                removeAt(i)
                break
            }
        }
    }
}
