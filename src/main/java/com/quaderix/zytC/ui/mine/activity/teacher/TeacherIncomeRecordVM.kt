/*
 * Pages through a teacher's income records from the API and exposes them through LiveData. Refresh
 * and load-more each have their own status. refreshList resets to page 1 and replaces the list.
 * loadMoreList requests page + 1 and appends to the current list. Both keep the server's
 * current_page and last_page in page and total, which decide whether load-more calls the network.
 */
package com.quaderix.zytC.ui.mine.activity.teacher

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.ListPage
import com.quaderix.zytC.model.TeacherIncomeRecord

class TeacherIncomeRecordVM : BaseViewModel() {
    private var page = INITIAL_PAGE
    /**
     * Starts equal to page, so until a refresh succeeds, 1 < 1 is false and loadMoreList only
     * reports LOAD_MORE_END.
     */
    private var total = INITIAL_PAGE
    val listData = MutableLiveData<MutableList<TeacherIncomeRecord>>()
    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val refreshStatus = MutableLiveData<LoadStatus>()

    /**
     * 收益记录列表
     */
    private suspend fun incomeRecordList(
        page: Int
    ): ListPage<TeacherIncomeRecord> {
        // !! throws if apiData() yields null.
        return apiService().teacherIncomeRecord(page = page).apiData()!!
    }

    /**
     * 刷新
     */
    fun refreshList() {
        page = INITIAL_PAGE
        launchJob(
            {
                val listPageDeferred = async { incomeRecordList(page) }
                val listPage = listPageDeferred.await()

                page = listPage.current_page
                total = listPage.last_page
                // A fresh list means a refresh replaces earlier pages instead of appending to
                // them.
                val datas = arrayListOf<TeacherIncomeRecord>()
                datas.addAll(listPage.data)

                listData.postValue(datas)
            },
            loadStatus = refreshStatus
        )
    }

    /**
     * 加载更多
     */
    fun loadMoreList() {
        if (page < total) {
            // page takes the server's current_page only on success, so a failed load-more retries
            // the same page.
            launchJob(
                {
                    val listPageDeferred =
                        async { incomeRecordList(page + 1) }
                    val listPage = listPageDeferred.await()
                    page = listPage.current_page
                    total = listPage.last_page

                    // Appends into the list object already held by listData, or a new one if none
                    // is set.
                    val datas = listData.value ?: mutableListOf()
                    datas.addAll(listPage.data)

                    listData.postValue(datas)
                    // With current_page 3 and last_page 3, this reports LOAD_MORE_END.
                    loadMoreStatus.value =
                        if (page >= total) LoadStatus.LOAD_MORE_END else LoadStatus.SUCCESS
                },
                loadStatus = loadMoreStatus,
                isLoadMore = true
            )
        } else {
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }

    companion object {
        const val INITIAL_PAGE = 1
    }
}
