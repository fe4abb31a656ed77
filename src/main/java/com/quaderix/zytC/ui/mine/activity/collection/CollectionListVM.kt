/*
 * Keeps a paged list of courses from getCollectionList in LiveData, with separate status streams
 * for refresh and load-more. refreshList resets to the first page and replaces the list, while
 * loadMoreList asks for the next page only while page is below total and appends to the list. Both
 * copy current_page and last_page from the response into page and total.
 */
package com.quaderix.zytC.ui.mine.activity.collection

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.ListPage

class CollectionListVM : BaseViewModel() {

    val listData = MutableLiveData<List<Course>>()
    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val refreshStatus = MutableLiveData<LoadStatus>()

    companion object {
        const val INITIAL_PAGE = 1
    }

    private var page = INITIAL_PAGE
    /**
     * Because page and total both start at 1, calling loadMoreList before any refresh only posts
     * LOAD_MORE_END.
     */
    private var total = INITIAL_PAGE

    private suspend fun requestList(page: Int): ListPage<Course> =
        HttpManager.instance.apiService.getCollectionList(page = page).apiData()!!

    fun refreshList() {
        page = INITIAL_PAGE
        launchJob({
            // The local page is not yet in scope inside its own initializer, so the request uses
            // the field that was just reset to 1.
            val page = async { requestList(page) }.await()
            this.page = page.current_page
            this.total = page.last_page
            val list = arrayListOf<Course>()
            list.addAll(page.data)
            // A fresh ArrayList is published so that loadMoreList can cast it to MutableList and
            // append to it.
            listData.value = list
        }, loadStatus = refreshStatus)
    }

    fun loadMoreList() {
        if (page < total) {
            // The next page is asked for; page takes the server's current_page only on success,
            // so a failed load-more retries the same page.
            launchJob({
                val entity = async { requestList(page + 1) }.await()
                page = entity.current_page
                total = entity.last_page
                // Append to the current list, or start a new one if nothing is loaded yet
                val list: MutableList<Course> =
                    (listData.value as MutableList<Course>?) ?: arrayListOf()
                list.addAll(entity.data)
                listData.value = list
                // For example, current_page 3 with last_page 3 gives LOAD_MORE_END.
                loadMoreStatus.value =
                    if (page < total) LoadStatus.SUCCESS else LoadStatus.LOAD_MORE_END
            }, loadStatus = loadMoreStatus, isLoadMore = true)
        } else {
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }
}
