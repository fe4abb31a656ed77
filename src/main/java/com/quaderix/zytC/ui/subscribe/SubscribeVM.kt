/*
 * Holds the subscribe screen's state in LiveData. A refresh loads study history from the local
 * database, banners and the first course page in parallel, and load-more appends later pages. The
 * page and total fields come from each server response and decide whether loadMoreList fetches
 * anything.
 */
package com.quaderix.zytC.ui.subscribe

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Banner
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.ListPage
import com.quaderix.zytC.model.StudyHistory
import com.quaderix.zytC.room.AppDatabase

class SubscribeVM : BaseViewModel() {

    val listData = MutableLiveData<MutableList<Course>>()
    val bannerData = MutableLiveData<MutableList<Banner>>()
    val studyHistoryData = MutableLiveData<MutableList<StudyHistory>>()
    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val refreshStatus = MutableLiveData<LoadStatus>()
    private var page = INITIAL_PAGE
    /**
     * total starts equal to INITIAL_PAGE, so calling loadMoreList before any refresh posts
     * LOAD_MORE_END without making a request.
     */
    private var total = 1

    /**
     * The result of apiData is asserted non-null, so a missing payload throws inside the launched
     * job instead of returning an empty page.
     */
    private suspend fun requestList(page: Int): ListPage<Course> {
        return HttpManager.instance.apiService
            .getSubscriberList(page = page).apiData()!!
    }


    private suspend fun banner(): List<Banner> {
        // A null banner payload becomes an empty list, so missing banners do not fail the refresh.
        return apiService().getSubscribeBanner().apiData() ?: listOf()
    }

    fun refreshList() {
        page = INITIAL_PAGE
        launchJob({
            // history, banners and the first page load in parallel
            val studyHistoryDeferred = async {
                AppDatabase.instance.studyHistoryDao().getAllStudyHistory()
            }
            val bannerDeferred = async {
                banner()
            }
            val listPageDeferred = async {
                requestList(page)
            }
            val banners = bannerDeferred.await()
            val listPage = listPageDeferred.await()
            val studyHistories = studyHistoryDeferred.await()
            studyHistoryData.postValue(studyHistories.toMutableList())
            bannerData.value = banners.toMutableList()
            // For example, current_page 1 with last_page 3 allows two further load-more fetches.
            page = listPage.current_page
            total = listPage.last_page
            val list = mutableListOf<Course>()
            list.addAll(listPage.data)
            listData.postValue(list)
        }, loadStatus = refreshStatus)
    }

    fun loadMoreList() {
        if (page < total) {
            // The next page is fetched; page takes the server's current_page only on success, so
            // a failed load-more retries the same page.
            launchJob(
                {
                    val listPageDeferred = async {
                        requestList(page + 1)
                    }
                    val listPage = listPageDeferred.await()
                    page = listPage.current_page
                    total = listPage.last_page
                    // New items are appended to the list already held by listData. If no refresh
                    // has posted yet, a new empty list is used instead.
                    val list = listData.value ?: mutableListOf()
                    list.addAll(listPage.data)
                    listData.postValue(list)
                    // For example, after fetching page 3 of last_page 3, page >= total yields
                    // LOAD_MORE_END, and later calls skip the request.
                    loadMoreStatus.value = when (page >= total) {
                        true -> LoadStatus.LOAD_MORE_END
                        else -> LoadStatus.SUCCESS
                    }
                },
                loadStatus = loadMoreStatus,
                isLoadMore = true
            )
        } else {
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }

    companion object {
        const val INITIAL_PAGE = 1
    }
}
