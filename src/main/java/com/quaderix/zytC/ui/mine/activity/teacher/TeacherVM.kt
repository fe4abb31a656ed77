/*
 * Fetches the teacher's income summary on each requestIncome call and publishes it through income.
 * launchJob reports progress into loadStatus.
 */
package com.quaderix.zytC.ui.mine.activity.teacher

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.TeacherIncome

class TeacherVM : BaseViewModel() {

    val income = MutableLiveData<TeacherIncome>()
    val loadStatus = MutableLiveData<LoadStatus>()

    private suspend fun teacherIncome(): TeacherIncome {
        // !! throws if apiData() yields null.
        return apiService().teacherIncome().apiData()!!
    }

    /**
     * 获取讲师收益
     */
    fun requestIncome() {
        launchJob(
            {
                val incomeDeferred = async { teacherIncome() }
                income.postValue(incomeDeferred.await())
            },
            loadStatus = loadStatus
        )
    }
}
