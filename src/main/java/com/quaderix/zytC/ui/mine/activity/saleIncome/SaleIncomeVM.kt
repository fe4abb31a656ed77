/*
 * Keeps a paged list of sale income records and an income summary in LiveData, with separate
 * status streams for refresh and load-more. refreshList fetches the summary and then the first
 * page, replacing the list. loadMoreList appends the next page while page is below total. Both
 * update the shared page and total from each server response.
 */
package com.quaderix.zytC.ui.mine.activity.saleIncome

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.ApiResult
import com.quaderix.zytC.http.ApiService
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.ListPage
import com.quaderix.zytC.model.SaleIncome
import com.quaderix.zytC.model.SaleIncomeRecord

class SaleIncomeVM : BaseViewModel() {

    val listData = MutableLiveData<MutableList<SaleIncomeRecord>>()
    val incomeData = MutableLiveData<SaleIncome>()

    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val refreshStatus = MutableLiveData<LoadStatus>()

    /**
     * Both start at 1, so loadMoreList before any refresh reports the end without sending a
     * request.
     */
    private var page = INITIAL_PAGE
    private var total = INITIAL_PAGE

    private suspend fun saleIncomeRecord(page: Int): ListPage<SaleIncomeRecord> {
        // A null payload throws here and ends the launched job.
        return apiService().getSaleIncomeRecord(page = page).apiData()!!
    }

    private suspend fun saleIncome(): SaleIncome {
        return apiService().getSaleIncome().apiData()!!
    }

    fun refreshList() {
        page = INITIAL_PAGE
        launchJob({
            val incomeQuery = async { saleIncome() }
            // Awaiting right away means the list request starts only after the summary arrives.
            incomeData.value = incomeQuery.await()
            val listQuery = async { saleIncomeRecord(page) }
            val listPage = listQuery.await()
            page = listPage.current_page
            total = listPage.last_page
            // A fresh list replaces all previously loaded records.
            val list = arrayListOf<SaleIncomeRecord>()
            list.addAll(listPage.data)
            listData.value = list
        }, loadStatus = refreshStatus)
    }

    fun loadMoreList() {
        // The request asks for the next page: at page 2 of 3 it fetches page 3. page takes the
        // server's current_page only on success, so a failed load-more retries the same page.
        if (page < total) {
            launchJob({
                val listQuery = async { saleIncomeRecord(page + 1) }
                val listPage = listQuery.await()
                page = listPage.current_page
                total = listPage.last_page
                // The existing list is appended in place and then set again so observers are
                // notified.
                val list = listData.value ?: arrayListOf()
                list.addAll(listPage.data)
                listData.value = list
                // With current_page 3 and last_page 3 this posts LOAD_MORE_END.
                loadMoreStatus.value = if (page >= total) LoadStatus.LOAD_MORE_END else LoadStatus.SUCCESS
            }, loadStatus = loadMoreStatus, isLoadMore = true)
        } else {
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }

    companion object {
        const val INITIAL_PAGE = 1
    }
}
