/*
 * Holds a paged list of courses and exposes it through LiveData, with separate statuses for
 * refresh, load-more and remind requests. refreshList fetches page 1 and replaces the list, while
 * loadMoreList appends the next page as long as page is below total. Both calls set page and total
 * from the response's current_page and last_page. Every request runs through launchJob with its
 * own status LiveData.
 */
package com.quaderix.zytC.ui.recommend.activity.livelist

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.ListPage

class LiveListVM : BaseViewModel() {
    val listData = MutableLiveData<MutableList<Course>>()
    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val refreshStatus = MutableLiveData<LoadStatus>()
    private var page = INITIAL_PAGE
    /**
     * Starting at 1 means that before any refresh, page is not below total, so loadMoreList
     * reports LOAD_MORE_END without sending a request.
     */
    private var total = 1

    val remindStatus = MutableLiveData<LoadStatus>()

    private suspend fun requestList(page:Int) : ListPage<Course>{
        // A null payload throws a NullPointerException inside the launched job.
        return apiService().liveList(page = page).apiData()!!
    }

    private suspend fun remindLive(live_id:Int):Any?{
        return apiService().liveRemind(liveId = live_id).apiData()
    }


    fun refreshList() {
        // The reset happens before the request, so if the refresh fails, page stays at 1.
        page = INITIAL_PAGE
        launchJob(block = {
            val res = async {
                requestList(1)
            }.await()
            val page = res.current_page
            this@LiveListVM.page = page
            total = res.last_page
            val dataSource = ArrayList<Course>()
            dataSource.addAll(res.data)
            listData.postValue(dataSource)
        },loadStatus = refreshStatus)
    }
    fun loadMoreList() {
        if (page < total) {
            // The next page is fetched; page takes the response's current_page only on success, so
            // a failed load-more retries the same page.
            // Example: with last_page 3, page 2 appends and reports SUCCESS, while page 3 reports
            // LOAD_MORE_END.
            launchJob(block = {
                val res = async {
                    requestList(page + 1)
                }.await()
                val page = res.current_page
                this@LiveListVM.page = page
                total = res.last_page
                val dataSource = listData.value ?: ArrayList()
                dataSource.addAll(res.data)
                listData.postValue(dataSource)
                loadMoreStatus.value = if (page>= res.last_page) LoadStatus.LOAD_MORE_END else LoadStatus.SUCCESS
            },loadStatus = loadMoreStatus,isLoadMore = true)
        } else {
            // At or past the last known page, no request is sent.
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }

    fun remind(liveId:Int){
        // The response is discarded; the outcome is reported only through remindStatus.
        launchJob({
            async {
                remindLive(live_id = liveId)
            }.await()
        },loadStatus = remindStatus)

    }

    companion object {
        const val INITIAL_PAGE = 1
    }
}
