/*
 * Pages through the user's fans list and exposes the rows, total count and load states as
 * LiveData. refreshList reloads from page 1 and replaces the list. loadMoreList appends the next
 * page while the last loaded page is below last_page. Both record the server's current_page and
 * last_page in shared fields, so a refresh must run before load-more can fetch anything.
 */
package com.quaderix.zytC.ui.mine.activity.teacher

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Fans
import com.quaderix.zytC.model.ListPage

class MyFansVM:BaseViewModel() {
    val listData = MutableLiveData<MutableList<Fans>>()
    val totalData = MutableLiveData<Int>()
    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val refreshStatus = MutableLiveData<LoadStatus>()

    /**
     * Because total also starts at 1, calling load-more before any refresh ends at once with
     * LOAD_MORE_END.
     */
    private var page = INITIAL_PAGE
    private var total = INITIAL_PAGE

    private suspend fun requestList(page:Int):ListPage<Fans>{
        // If apiData() returns null, the !! throws inside the launched job.
        return HttpManager.instance.apiService.fansList(page = page).apiData()!!
    }

    fun refreshList(){
        page = INITIAL_PAGE
        launchJob({
            val list = async { requestList(page) }.await()
            page = list.current_page
            total = list.last_page
            totalData.postValue(list.total)
            // A new list instance replaces any pages appended earlier.
            val data = ArrayList<Fans>()
            data.addAll(list.data)
            listData.postValue(data)
        }, loadStatus = refreshStatus)
    }


    fun loadMoreList(){
        if(page < total) {
            // The next page is asked for; page takes the server's current_page only on success,
            // so a failed load-more retries the same page.
            launchJob({
                val list = async { requestList(page + 1) }.await()
                page = list.current_page
                total = list.last_page
                // The current list is extended and posted again. Example: with page 2 and
                // last_page 3, loading page 3 sets page to 3, and 3 >= 3 reports LOAD_MORE_END.
                val data = listData.value ?: ArrayList()
                data.addAll(list.data)
                listData.postValue(data)
                loadMoreStatus.value = if (page >= total) LoadStatus.LOAD_MORE_END else LoadStatus.SUCCESS
            }, loadStatus = loadMoreStatus, isLoadMore = true)
        }else{
            // No request is made once the last page has been reached.
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }

    companion object {
        const val INITIAL_PAGE = 1
    }
}
