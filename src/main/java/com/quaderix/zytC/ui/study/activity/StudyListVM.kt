/*
 * Asks the local database to delete study history before a seven-day cutoff, then reads the
 * remaining rows and posts them to studyHistoryData, with launchJob reporting progress through
 * loadStatus.
 */
package com.quaderix.zytC.ui.study.activity

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.StudyHistory
import com.quaderix.zytC.room.AppDatabase
import java.util.Date

class StudyListVM : BaseViewModel() {

    val studyHistoryData = MutableLiveData<List<StudyHistory>>()

    val loadStatus = MutableLiveData<LoadStatus>()

    fun requestStudyHistory() {
        launchJob({
            val studyHistoryDeferred = async {
                // 获取七天前的时间戳
                val oneWeekAgo = Date().time - 1000 * 60 * 60 * 24 * 7

                // 删除七天前的所有数据
                AppDatabase.instance.studyHistoryDao().deleteHistoryByDate(oneWeekAgo)

                // Read after the delete in the same block, so the list reflects the pruning; the
                // cutoff lies 604,800,000 ms, seven days, before now.
                AppDatabase.instance.studyHistoryDao().getAllStudyHistory()
            }

            studyHistoryData.postValue(studyHistoryDeferred.await())
        }, loadStatus = loadStatus)
    }
}
