/*
 * Holds the message centre's unread counts and sends the request that marks every message read.
 * requestMsgCountData posts the fetched MsgCount to msgCountData. requestReadAllMsg reports only
 * through loadStatus, and nothing here refreshes msgCountData after it finishes.
 */
package com.quaderix.zytC.ui.mine.activity.message

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.MsgCount

/**
 * 介绍：消息中心的未读数量与全部已读
 */
class MsgCategoryVM : BaseViewModel() {

    val msgCountData = MutableLiveData<MsgCount>()

    /**
     * Only the read-all request reports to loadStatus.
     */
    val loadStatus = MutableLiveData<LoadStatus>()

    private suspend fun msgCount(): MsgCount {
        // The !! turns a null payload into a NullPointerException inside the job, so nothing is
        // posted to msgCountData.
        return apiService().msgCount().apiData()!!
    }

    private suspend fun readAllMsg(): Any? {
        return apiService().readAllMsg().apiData()
    }

    fun requestMsgCountData() {
        launchJob(
            block = {
                val msgCount = async { msgCount() }.await()
                msgCountData.postValue(msgCount)
            }
        )
    }

    fun requestReadAllMsg() {
        launchJob(
            block = {
                async { readAllMsg() }.await()
            },
            loadStatus = loadStatus
        )
    }
}
