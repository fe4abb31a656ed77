/*
 * Loads a course order's details and requests payment data for it, publishing each result through
 * LiveData for observers. Each public request method hands launchJob a block and a status
 * LiveData; the block awaits one private suspend fetcher and posts its value. Each fetcher unwraps
 * the API response with a non-null assertion, so a null apiData throws NullPointerException inside
 * the job. Plain pay and WeChat pay report through the same payLoadStatus.
 */
package com.quaderix.zytC.ui.recommend.activity.pay

import androidx.lifecycle.MutableLiveData

import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.OrderInfo
import com.quaderix.zytC.pay.WXOrderData

class OrderInfoVM : BaseViewModel() {
    val orderInfoData = MutableLiveData<OrderInfo>()
    /**
     * Holds the raw string returned by the pay endpoint, whereas wxPayData holds structured WeChat
     * order data.
     */
    val payData = MutableLiveData<String>()
    val wxPayData = MutableLiveData<WXOrderData>()


    val orderInfoLoadStatus = MutableLiveData<LoadStatus>()
    /**
     * Shared by requestPay and requestWxPay, so its state alone does not say which payment call is
     * running.
     */
    val payLoadStatus = MutableLiveData<LoadStatus>()
    private suspend fun getOrderInfo(course_id: Int, group: Int?): OrderInfo {
        return apiService().orderInfo(course_id = course_id, group = group).apiData()!!
    }

    private suspend fun getPayInfo(
        type: Int,
        course: Int,
        coupon: Int?,
        integral: Int?,
        is_group: Int?,
        group: Int? = null
    ): String {
        return apiService().pay(
            type = type,
            course = course,
            coupon = coupon,
            integral = integral,
            is_group = is_group,
            group = group
        ).apiData()!!
    }

    /**
     * Unlike getPayInfo, it takes no type and calls the weChatPay endpoint instead of pay.
     */
    private suspend fun wxPayInfo(
        course: Int,
        coupon: Int?,
        integral: Int?,
        is_group: Int?,
        group: Int? = null
    ): WXOrderData {
        return apiService().weChatPay(
            course = course,
            coupon = coupon,
            integral = integral,
            is_group = is_group,
            group = group
        ).apiData()!!
    }

    fun requestOrderInfo(course_id: Int, group: Int?) {
        launchJob(
            {
                // The fetch is awaited straight away, so the value is posted only once the call
                // has returned.
                val deferred = async {
                    getOrderInfo(course_id, group)
                }
                orderInfoData.postValue(deferred.await())
            }, loadStatus = orderInfoLoadStatus
        )
    }

    fun requestPay(
        type: Int,
        course: Int,
        coupon: Int? = null,
        integral: Int? = null,
        is_group: Int? = null,
        group: Int? = null
    ) {
        launchJob(
            {
                val deferred = async {
                    getPayInfo(type, course, coupon, integral, is_group, group)
                }
                payData.postValue(deferred.await())
            }, loadStatus = payLoadStatus
        )
    }

    fun requestWxPay(
        course: Int,
        coupon: Int? = null,
        integral: Int? = null,
        is_group: Int? = null,
        group: Int? = null
    ) {
        launchJob(
            {
                val deferred = async {
                    wxPayInfo(course, coupon, integral, is_group, group)
                }
                // The result lands in wxPayData, but its progress is still reported through
                // payLoadStatus.
                wxPayData.postValue(deferred.await())
            }, loadStatus = payLoadStatus

        )
    }
}
