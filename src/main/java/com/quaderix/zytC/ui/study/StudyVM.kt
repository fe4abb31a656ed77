/*
 * Loads the study screen's data concurrently inside launchJob: the study summary comes from the
 * network, while recent study history (at most three rows requested) and all downloaded courses
 * come from the local database. Each result goes to its own LiveData, and launchJob reports
 * progress through loadStatus.
 */
package com.quaderix.zytC.ui.study

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.DownloadInfo
import com.quaderix.zytC.model.Study
import com.quaderix.zytC.model.StudyHistory
import com.quaderix.zytC.room.AppDatabase

class StudyVM: BaseViewModel() {

    val studyData = MutableLiveData<Study>()
    val downloadData = MutableLiveData<List<DownloadInfo>>()
    val studyHistoryData = MutableLiveData<List<StudyHistory>>()

    val loadStatus = MutableLiveData<LoadStatus>()

    private suspend fun study() = apiService().study().apiData()

    fun requestStudy() {
        // postValue hands each result to the main thread, whichever thread the block finishes on.
        launchJob(block = {
            val studyDef = async { study() }
            val studyHistoryDef = async { AppDatabase.getInstance().studyHistoryDao().getRecentlyStudyHistory(3) }
            val downloadDef = async(true) { AppDatabase.getInstance().downloadInfoDao().getAllCourseList() }
            println("#############:${studyHistoryDef.await()}")

            studyData.postValue(studyDef.await())
            studyHistoryData.postValue(studyHistoryDef.await())
            downloadData.postValue(downloadDef.await())
        }, loadStatus = loadStatus)
    }

}
