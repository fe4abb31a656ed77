/*
 * Fetches the coupon list from the API in a job started by launchJob and publishes the result to
 * listData; listStatus is passed to launchJob for that job's load status.
 */
package com.quaderix.zytC.ui.mine.activity.coupon

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Coupon

class CouponListVM : BaseViewModel() {

    /**
     * 列表数据
     */
    val listData = MutableLiveData<List<Coupon>>()

    /**
     * 列表数据状态
     */
    val listStatus = MutableLiveData<LoadStatus>()

    /**
     * 获取列表数据
     */
    fun requestData() {
        launchJob(block = {
            val deferred = async { requestList() }
            listData.value = deferred.await()
        }, loadStatus = listStatus)
    }

    suspend fun requestList(): List<Coupon> {
        // The !! turns a null apiData result into a NullPointerException thrown inside the
        // launchJob block, rather than an empty list.
        return apiService().getCouponsList().apiData()!!
    }
}
