/*
 * Keeps a paged list of messages of one type and exposes it through LiveData, with separate
 * statuses for refresh and load-more. refreshList goes back to the first page and replaces the
 * list. loadMoreList asks for the page after the current one and appends it while page is below
 * the server's last_page. Both calls set page and total from each response, so load-more needs a
 * successful refresh to learn the real total.
 */
package com.quaderix.zytC.ui.mine.activity.message

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.ListPage
import com.quaderix.zytC.model.MsgInfo

class MsgListVM : BaseViewModel() {

    /**
     * Load-more adds to the list object already held here and posts it again, while refresh posts
     * a new list.
     */
    val listData: MutableLiveData<MutableList<MsgInfo>> = MutableLiveData()
    val loadMoreStatus: MutableLiveData<LoadStatus> = MutableLiveData()
    val refreshStatus: MutableLiveData<LoadStatus> = MutableLiveData()

    companion object {
        const val INITIAL_PAGE = 1
        const val MSG_TYPE_NOTIFICATION = 0  //通知类
        const val MSG_TYPE_COMMENT = 1  //评论
        const val MSG_TYPE_SUBSCRIBE = 2  //关注
    }

    private var page: Int = INITIAL_PAGE
    /**
     * total starts equal to page, so calling load-more before any refresh reports the end without
     * making a request.
     */
    private var total: Int = INITIAL_PAGE
    /**
     * The !! turns a null payload into an exception inside the launched job.
     */
    private suspend fun msgList(type: Int, page: Int) =
        apiService().msgList(type = type, page = page).apiData()!!

    //type:0[通知],1[评论],2[关注]
    fun refreshList(type:Int) {
        // page is reset before the request, so a failed refresh leaves page at 1.
        page = INITIAL_PAGE
        launchJob(block = {
            val result: ListPage<MsgInfo> = async {
                msgList(type, page)
            }.await()
            page = result.current_page
            total = result.last_page
            val list = ArrayList<MsgInfo>()
            list.addAll(result.data)
            listData.value = list
        }, loadStatus = refreshStatus)
    }

    fun loadMoreList(type:Int) {
        if(page<total){
            // The next page is asked for; page takes the server's current_page only on success,
            // so a failed load-more retries the same page.
            launchJob(block = {
                val result: ListPage<MsgInfo> = async {
                    msgList(type, page + 1)
                }.await()
                page = result.current_page
                total = result.last_page
                val list: MutableList<MsgInfo> = listData.value ?: arrayListOf()
                list.addAll(result.data)
                listData.value = list
                loadMoreStatus.value = if (page >= total) LoadStatus.LOAD_MORE_END else LoadStatus.SUCCESS
            }, loadStatus = loadMoreStatus, isLoadMore = true)
        }else{
            // With page 3 and total 3, this branch is taken and no request is made.
            loadMoreStatus.value = LoadStatus.LOAD_MORE_END
        }
    }
}
