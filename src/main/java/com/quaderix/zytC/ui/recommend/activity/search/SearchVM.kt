/*
 * Backs a search screen: hot keywords and locally stored history are loaded together, and a
 * keyword search fetches the first page of courses, which can then be extended page by page.
 * Results are published through LiveData, and each request passes its own LoadStatus holder to
 * launchJob. requestSearch must run before loadMoreSearchData, because it resets page and records
 * searchKey, which load-more reuses. page and total are shared by both search methods and are
 * taken from the server's current_page and last_page.
 */
package com.quaderix.zytC.ui.recommend.activity.search

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.ListPage
import com.quaderix.zytC.model.SearchHistory
import com.quaderix.zytC.room.AppDatabase

class SearchVM : BaseViewModel(){

    companion object{
        const val INITIAL_PAGE = 1
    }

    /**
     * Holds the key of the latest requestSearch so that later pages belong to the same query; null
     * is sent as an empty string.
     */
    private var searchKey: String? = null

    val hotData = MutableLiveData<MutableList<SearchHistory>>()
    val historyData = MutableLiveData<MutableList<SearchHistory>>()
    val searchData = MutableLiveData<MutableList<Course>>()


    val hotStatus = MutableLiveData<LoadStatus>()
    val searchStatus = MutableLiveData<LoadStatus>()
    val loadMoreSearchStatus = MutableLiveData<LoadStatus>()

    /**
     * page and total both start at 1, so before any search page < total is false and
     * loadMoreSearchData reports the end without a request.
     */
    private var page = INITIAL_PAGE

    private var total = INITIAL_PAGE


    private suspend fun hot() = HttpManager.instance
        .apiService.getHotSearch().apiData()

    private suspend fun search(key: String, page: Int): ListPage<Course> = HttpManager.instance
        .apiService.getSearchResult(key, page).apiData()!!


    fun requestHotData() {
        launchJob({
            // Hot keywords are wrapped as SearchHistory so both lists share one item type; a null
            // or empty response yields an empty list.
            val hotList = async { hot() }.await()
            val hotHistoryList = mutableListOf<SearchHistory>()
            if (!hotList.isNullOrEmpty()) {
                hotList.forEach {
                    hotHistoryList.add(SearchHistory(keyword = it))
                }
            }
            hotData.value = hotHistoryList

            // History is read only after the hot list is published, and both steps report through
            // hotStatus.
            val historyList = async {
                AppDatabase.instance
                    .searchHistoryDao().getAllSearchHistory()
            }.await()
            historyData.value = historyList.toMutableList()
        }, loadStatus = hotStatus)
    }


    fun requestSearch(key: String?, needSaveKey: Boolean) {
        // Reset before launching, so a new query restarts paging even when its request fails.
        page = INITIAL_PAGE
        searchKey = key
        launchJob({
            val pageData = async {
                search(key ?: "", page)
            }.await()

            if (needSaveKey) {
                val history =
                    async {
                        AppDatabase.instance
                            .searchHistoryDao().getAllSearchHistory()
                    }.await()
                // Only store keys that are not yet in the history
                if (history.none { it.key == key }) {
                    val saveHistory = SearchHistory(keyword = key)
                    async {
                        AppDatabase.instance
                            .searchHistoryDao().insert(saveHistory)
                    }.await()
                    val historyList =
                        (historyData.value ?: mutableListOf()).apply {
                            add(saveHistory)
                        }
                    historyData.value = historyList
                }

            }

            page = pageData.current_page
            total = pageData.last_page
            // A fresh list replaces earlier results instead of appending to them.
            val searchList =
                ArrayList<Course>()
                    .apply {
                        addAll(pageData.data)
                    }
            searchData.value = searchList

        }, loadStatus = searchStatus)
    }



    fun loadMoreSearchData() {
        if (page < total) {
            // The next page is fetched; page takes the response's current_page only on success, so
            // a failed load-more retries the same page.
            launchJob({
                val pageData = async {
                    search(
                        searchKey ?: "",
                        page + 1
                    )
                }.await()

                page = pageData.current_page
                total = pageData.last_page
                // Appends to the current results; for example, current_page 2 of last_page 3 gives
                // SUCCESS, while 3 of 3 gives LOAD_MORE_END.
                val searchList =
                    (searchData.value ?: ArrayList())
                        .apply {
                            addAll(pageData.data)
                        }
                searchData.value = searchList

                loadMoreSearchStatus.value =
                    if (page >= total) {
                        LoadStatus.LOAD_MORE_END
                    } else {
                        LoadStatus.SUCCESS
                    }

            }, loadStatus = loadMoreSearchStatus,
                isLoadMore = true)
        } else {
            loadMoreSearchStatus.value = LoadStatus.LOAD_MORE_END
        }
    }


    fun deleteAllHistory() {
        launchJob({
            async {
                AppDatabase.instance
                    .searchHistoryDao().deleteAll()
            }.await()
            // The in-memory list is cleared only after the database delete has completed.
            historyData.value = mutableListOf()
        })
    }
}
