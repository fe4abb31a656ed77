/*
 * Loads a paged list of Vip records from the API and exposes the list, the server's total count
 * and two load statuses as LiveData. refreshList restarts at the first page and replaces the list,
 * while loadMoreList fetches the following page and appends it. Both store the server's
 * current_page and last_page in page and total, which decide whether another load-more request is
 * sent.
 */
package com.quaderix.zytC.ui.mine.activity.teacher

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Vip

class MyVipVM : BaseViewModel() {
    val listData: MutableLiveData<MutableList<Vip>> = MutableLiveData()
    val totalData: MutableLiveData<Int> = MutableLiveData()
    val loadMoreStatus: MutableLiveData<LoadStatus> = MutableLiveData()
    val refreshStatus: MutableLiveData<LoadStatus> = MutableLiveData()

    private var page = INITIAL_PAGE
    /**
     * Holds the last page number, not an item count; starting at 1 means a load-more before any
     * refresh stops at once, because 1 < 1 is false.
     */
    private var total = INITIAL_PAGE

    private suspend fun vipList(page: Int) = HttpManager.instance.apiService
        .vipList(page = page)
        .apiData()!!

    companion object {
        const val INITIAL_PAGE: Int = 1
    }

    fun refreshList() {
        page = INITIAL_PAGE
        launchJob(
            block = {
                val result = async {
                    vipList(page)
                }.await()
                page = result.current_page
                total = result.last_page
                totalData.postValue(result.total)
                val list = ArrayList<Vip>().apply { addAll(result.data) }
                listData.postValue(list)
            },
            loadStatus = refreshStatus
        )
    }

    fun loadMoreList() {
        // Example: a refresh answering current_page 1 and last_page 3 allows requests for pages 2
        // and 3; once page 3 arrives, page equals total and later calls only post LOAD_MORE_END.
        if (page < total) {
            // The next page is asked for; page takes the response's current_page only on
            // success, so a failed load-more retries the same page.
            launchJob(
                block = {
                    val result = async {
                        vipList(page + 1)
                    }.await()
                    page = result.current_page
                    total = result.last_page
                    // appends to the list already held by listData
                    val list: MutableList<Vip> = listData.value ?: mutableListOf()
                    list.addAll(result.data)
                    listData.postValue(list)
                    loadMoreStatus.value = if (page >= total) {
                        LoadStatus.LOAD_MORE_END
                    } else {
                        LoadStatus.SUCCESS
                    }
                },
                loadStatus = loadMoreStatus,
                isLoadMore = true
            )
        } else {
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }
}
