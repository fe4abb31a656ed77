/*
 * Keeps the score list and its paging state for the fragment. refreshList goes back to page 1 and
 * replaces listData, and loadMoreList requests the next page only while page is below total,
 * appending to the current list. Both take page and total from the server's current_page and
 * last_page, and launchJob reports progress through refreshStatus or loadMoreStatus.
 */
package com.quaderix.zytC.ui.mine.fragment.score

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.ListPage
import com.quaderix.zytC.model.Score

class ScoreDetailListVM : BaseViewModel() {

    val listData = MutableLiveData<List<Score>>()
    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val refreshStatus = MutableLiveData<LoadStatus>()

    companion object {
        const val INITIAL_PAGE = 1
    }

    /**
     * Both start at 1, so loadMoreList called before any refresh finds 1 < 1 false and reports
     * LOAD_MORE_END.
     */
    private var page = INITIAL_PAGE
    private var total = INITIAL_PAGE

    private suspend fun requestList(page: Int): ListPage<Score> {
        return apiService().scoreDetail(
            page = page,
        ).apiData()!!
    }

    fun refreshList() {
        page = INITIAL_PAGE
        launchJob({
            val data = async { requestList(page) }.await()
            page = data.current_page
            total = data.last_page
            // A fresh MutableList is posted because loadMoreList later casts listData's value to
            // MutableList and appends to it in place.
            val scores = mutableListOf<Score>().apply { addAll(data.data) }
            listData.postValue(scores)

        }, loadStatus = refreshStatus)
    }


    fun loadMoreList() {
        if (page < total) {
            // page takes the server's current_page only on success, so a failed load-more retries
            // the same page.
            launchJob({
                val data = async { requestList(page + 1) }.await()
                page = data.current_page
                total = data.last_page

                // appends to the list currently held by listData
                val scores = (listData.getValue() as MutableList<Score>?) ?: mutableListOf<Score>()
                scores.addAll(data.data)
                listData.postValue(scores)
                // For example, current_page 2 of last_page 3 gives SUCCESS, while 3 of 3 gives
                // LOAD_MORE_END.
                loadMoreStatus.value =
                    if (page >= total) LoadStatus.LOAD_MORE_END
                    else LoadStatus.SUCCESS
            }, loadStatus = loadMoreStatus, isLoadMore = true)
        } else {
            // No pages remain, for example page 3 of total 3, so the end state is set without any
            // request.
            loadMoreStatus.setValue(LoadStatus.LOAD_MORE_END)
        }
    }
}
