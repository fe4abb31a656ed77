/*
 * Loads a paged course list through the API service and exposes it as LiveData, with separate
 * status streams for refreshing and loading more. refreshList resets to the first page and
 * replaces the list, while loadMoreList appends the next page only while page is below total. Both
 * take page and total from the server's response.
 */
package com.quaderix.zytC.ui.recommend.activity.choiceness

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.ListPage

/**
 * 功能描述：精选
 **/
class ChoicenessListVM : BaseViewModel() {

    val listData = MutableLiveData<MutableList<Course>>()
    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val refreshStatus = MutableLiveData<LoadStatus>()

    companion object {
        const val INITIAL_PAGE = 1
    }

    private var page = INITIAL_PAGE

    /**
     * Starts equal to page, so calling loadMoreList before any refresh posts LOAD_MORE_END without
     * a request.
     */
    private var total = INITIAL_PAGE


    private suspend fun requestList(page: Int): ListPage<Course> {
        val request = HttpManager.instance.apiService
        // The !! throws if apiData() yields null.
        return request.getChoicenessList(page).apiData()!!
    }

    fun refreshList() {
        page = INITIAL_PAGE
        launchJob({
            val it = async {
                requestList(page)
            }.await()

            page = it.current_page

            total = it.last_page

            // A fresh list is posted, so earlier pages are dropped.
            val resultList = ArrayList<Course>()

            resultList.addAll(it.data)

            listData.postValue(resultList)

        }, loadStatus = refreshStatus)


    }

    fun loadMoreList() {
        if (page < total) {
            // The next page is fetched; page takes the server's current_page only on success, so
            // a failed load-more retries the same page.
            launchJob({
                val it = async {
                    requestList(page + 1)
                }.await()
                page = it.current_page

                total = it.last_page


                // Appends into the list already held by listData and reposts it.
                val originList = listData.value ?: ArrayList()

                originList.addAll(it.data)

                listData.postValue(originList)

                // For example, current_page 3 with last_page 3 gives LOAD_MORE_END.
                loadMoreStatus.value =
                    if (page >= total) LoadStatus.LOAD_MORE_END else LoadStatus.SUCCESS
            }, loadStatus = loadMoreStatus, isLoadMore = true)
        } else {
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }


}
