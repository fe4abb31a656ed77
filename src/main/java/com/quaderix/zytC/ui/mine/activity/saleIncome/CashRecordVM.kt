/*
 * Keeps a paged list of withdrawal records: refreshList loads page one and replaces listData, and
 * loadMoreList loads the page after page and appends to it. The private page and total hold the
 * last loaded page and the server's last page. Each call reports progress through its own
 * LiveData, handed to launchJob. Because total starts at INITIAL_PAGE, loadMoreList requests
 * nothing until a refresh reports more pages.
 */
package com.quaderix.zytC.ui.mine.activity.saleIncome

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.CashRecord
import com.quaderix.zytC.model.ListPage

/**
 * 提现记录
 */
class CashRecordVM:BaseViewModel() {
    companion object {
        const val INITIAL_PAGE = 1
    }
    val listData = MutableLiveData<List<CashRecord>>()
    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val refreshStatus = MutableLiveData<LoadStatus>()
    private var page=INITIAL_PAGE
    private var total: Int = INITIAL_PAGE

    private suspend fun cashRecord(page: Int): ListPage<CashRecord> {
       // The !! turns a missing payload into an exception inside the launched job.
       return apiService().getCashRecord(page = page).apiData()!!
    }

    fun refreshList(){
        page=INITIAL_PAGE
        // If this request fails, page stays at 1 and total keeps its earlier value.
        launchJob(block = {
            val listDeferred = async { cashRecord(page) }
            val list=listDeferred.await()
            page=list.current_page
            total=list.last_page
            listData.value =  ArrayList(list.data)
        }, loadStatus = refreshStatus)
    }

    /**
     * 加载更多列表数据
     */
    fun loadMoreList() {
        // Example: after page 2 of 5, this requests page 3. Once current_page reaches last_page (5
        // of 5), the status becomes LOAD_MORE_END.
        if (page < total) {
            // page takes the server's current_page only on success, so a failed load-more retries
            // the same page.
            launchJob(block = {
                val listDeferred = async { cashRecord(page + 1) }
                val list = listDeferred.await()
                page = list.current_page
                total = list.last_page
                //加载更多成功
                val data: MutableList<CashRecord> =
                    ((listData.value ?: ArrayList()) as (MutableList<CashRecord>))
                data.addAll(list.data)
                listData.value = data
                loadMoreStatus.value = if (page >= total) {
                    LoadStatus.LOAD_MORE_END
                } else LoadStatus.SUCCESS

            }, loadStatus = loadMoreStatus, isLoadMore = true)
        } else {
            //加载更多结束
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }
}
