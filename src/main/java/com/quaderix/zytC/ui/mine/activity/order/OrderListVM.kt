/*
 * Holds the paged order list for a screen. refreshList fetches the first page and replaces
 * listData, while loadMoreList appends the next page as long as the last loaded page is below the
 * server's last_page. Both methods share page and total, so a refresh restarts paging. Each passes
 * its own status LiveData to launchJob.
 */
package com.quaderix.zytC.ui.mine.activity.order

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.ListPage
import com.quaderix.zytC.model.Order

class OrderListVM : BaseViewModel() {
    companion object {
        const val INITIAL_PAGE = 1
    }

    val listData = MutableLiveData<MutableList<Order>>()
    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val refreshStatus = MutableLiveData<LoadStatus>()

    private var page = INITIAL_PAGE
    /**
     * Because total starts equal to page, loadMoreList reports LOAD_MORE_END until a refresh has
     * succeeded.
     */
    private var total = INITIAL_PAGE

    private suspend fun requestList(page: Int): ListPage<Order> {
        val resp = HttpManager.getInstance().apiService.getOrderList(page = page)
        return resp.apiData()!!
    }

    fun refreshList(){
        page = INITIAL_PAGE
        launchJob({
            val listPage = async { requestList(page) }.await()
            page = listPage.current_page
            total = listPage.last_page
            // Builds a new list so that observers get a fresh instance instead of the old appended
            // one.
            listData.value = ArrayList<Order>().apply {
                addAll(listPage.data)
            }
        },
        loadStatus = refreshStatus)
    }

    fun loadMoreList(){
        if(page < total){
            // page takes the server's current_page only on success, so a failed load-more retries
            // the same page.
            launchJob({
                val listPage = async { requestList(page + 1) }.await()
                page = listPage.current_page
                total = listPage.last_page
                listData.value = (listData.value ?: ArrayList()).apply {
                    addAll(listPage.data)
                }
                // For example, a current_page of 2 with a last_page of 3 gives SUCCESS, while a
                // current_page of 3 gives LOAD_MORE_END.
                loadMoreStatus.value = if(page >= total) LoadStatus.LOAD_MORE_END else LoadStatus.SUCCESS
            },
            loadStatus = loadMoreStatus,
            isLoadMore = true)
        }
        else loadMoreStatus.value = LoadStatus.LOAD_MORE_END
    }
}
