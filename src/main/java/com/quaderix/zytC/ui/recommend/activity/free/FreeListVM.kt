/*
 * Keeps a paged list of free courses: refreshList reloads from the first page and replaces the
 * list, while loadMoreList fetches the next page and appends to it. Both share page and total,
 * taken from the server's current_page and last_page, publish through listData, and report
 * progress via launchJob.
 */
package com.quaderix.zytC.ui.recommend.activity.free

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.ListPage

class FreeListVM : BaseViewModel() {

    companion object {
        const val INITIAL_PAGE = 1
    }

    val listData = MutableLiveData<MutableList<Course>>()
    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val refreshStatus = MutableLiveData<LoadStatus>()

    private var page: Int = INITIAL_PAGE
    /**
     * Starting equal to page makes loadMoreList before any refresh report end-of-list.
     */
    private var total: Int = INITIAL_PAGE

    private suspend fun requestList(page: Int): ListPage<Course> {
        // The !! throws when no data comes back, failing the launched job.
        return HttpManager.instance.apiService
            .getFreeList(page = page).apiData()!!
    }

    fun refreshList() {
        page = INITIAL_PAGE
        launchJob({
            val result = async { requestList(page) }.await()
            page = result.current_page
            total = result.last_page
            // A fresh list discards earlier pages instead of appending.
            val list = ArrayList<Course>()
            list.addAll(result.data)
            listData.postValue(list)
        }, loadStatus = refreshStatus)
    }

    fun loadMoreList() {
        if (page < total) {
            // The next page is fetched; page takes the server's current_page only on success, so
            // a failed load-more retries the same page.
            launchJob({
                val result = async { requestList(page + 1) }.await()
                page = result.current_page
                total = result.last_page
                val list : MutableList<Course> = listData.value?: ArrayList()
                list.addAll(result.data)
                listData.postValue(list)
                // For example, current_page 3 of last_page 3 gives LOAD_MORE_END, while 2 of 3
                // gives SUCCESS.
                loadMoreStatus.value = if (page >= total) LoadStatus.LOAD_MORE_END else LoadStatus.SUCCESS
            }, loadStatus = loadMoreStatus, isLoadMore = true)
        } else {
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }
}
