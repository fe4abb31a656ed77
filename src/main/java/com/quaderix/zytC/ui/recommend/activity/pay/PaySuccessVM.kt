/*
 * Loads the pay result for the success screen. requestPayResult reads the stored user JSON and
 * calls the pay-result endpoint with that user's id and the course id. It posts the response to
 * payResult, and launchJob is given payLoadStatus for the loading state.
 */
package com.quaderix.zytC.ui.recommend.activity.pay

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.PayResult
import com.quaderix.zytC.model.User
import com.quaderix.zytC.util.getSpValue

class PaySuccessVM : BaseViewModel() {

    val payResult = MutableLiveData<PayResult>()
    val payLoadStatus = MutableLiveData<LoadStatus>()

    //获取支付结果
    suspend fun payResult(userId: Int, course_id: Int) =
        apiService().payResult(user_id = userId, course_id = course_id).apiData()

    fun requestPayResult(course_id: Int) {
        launchJob(
            block = {
                val userStr = getSpValue(key = "sp_key_user_info", default = "")
                val userInfo = Gson().fromJson(userStr, User::class.java)
                val payResultInfo = async {
                    // Gson gives null for an empty stored string, and in that case user id 0 is
                    // sent.
                    payResult(userInfo?.id ?: 0, course_id)
                }.await()
                payResult.postValue(payResultInfo)
            },
            loadStatus = payLoadStatus
        )
    }
}
