/*
 * Loads a teacher's profile and VIP introduction, follows or unfollows the teacher, and fetches
 * VIP payment orders, publishing each result through LiveData for a screen to observe. Each public
 * request method runs its calls inside launchJob and passes it a LoadStatus holder for that
 * action. The private helpers call apiService and unwrap the payload with apiData.
 */
package com.quaderix.zytC.ui.mine.activity.teacher

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Teacher
import com.quaderix.zytC.model.VipIntro
import com.quaderix.zytC.pay.WXOrderData

class TeacherDetailActVM : BaseViewModel() {

    val teacherInfo = MutableLiveData<Teacher>()
    val vipIntro = MutableLiveData<VipIntro>()
    val loadStatus = MutableLiveData<LoadStatus>()
    val loadSubscribeStatus = MutableLiveData<LoadStatus>()
    val loadCancelSubscribeStatus = MutableLiveData<LoadStatus>()
    val payData = MutableLiveData<String>()
    val wxPayData = MutableLiveData<WXOrderData>()
    val payLoadStatus = MutableLiveData<LoadStatus>()

    /**
     * The !! turns a null payload into a thrown NullPointerException instead of returning null;
     * the same holds for vipIntro, vipPay and vipWechatPay.
     */
    private suspend fun getTeacherInfo(id: Int): Teacher =
        apiService()
            .getTeacherInfo(id = id)
            .apiData()!!

    /**
     * The payload is left nullable and requestSubscribe discards it, so only whether the call
     * completes matters.
     */
    private suspend fun subscribe(teacher_id: Int) =
        apiService()
            .courseSubscribe(teacher_id = teacher_id)
            .apiData()

    private suspend fun cancelSubscribe(teacher_id: Int) =
        apiService()
            .cancelAttention(id = teacher_id)
            .apiData()

    private suspend fun vipIntro(teacher_id: Int): VipIntro =
        apiService()
            .vipIntro(teacher_id = teacher_id)
            .apiData()!!

    private suspend fun vipPay(teacher_id: Int): String =
        apiService()
            .vipPay(teacher_id = teacher_id)
            .apiData()!!

    private suspend fun vipWechatPay(teacher_id: Int): WXOrderData =
        apiService()
            .vipWeChatPay(teacher_id = teacher_id)
            .apiData()!!

    fun requestTeacherInfo(id: Int) {
        launchJob(
            block = {
                val deferred = async { getTeacherInfo(id) }
                val vipDeferred = async { vipIntro(id) }
                val teacherInfoData = deferred.await()
                teacherInfo.postValue(teacherInfoData)
                if (teacherInfoData.is_vip == 1) {
                    // The VIP introduction is published only when is_vip is 1; for any other value
                    // vipIntro is left unchanged.
                    vipIntro.postValue(vipDeferred.await())
                }
            },
            loadStatus = loadStatus
        )
    }

    fun requestSubscribe(teacher_id: Int) {
        launchJob(
            block = {
                val deferred = async { subscribe(teacher_id) }
                deferred.await()
            },
            loadStatus = loadSubscribeStatus
        )
    }

    fun requestCancelSubscribe(teacher_id: Int) {
        launchJob(
            block = {
                val deferred = async { cancelSubscribe(teacher_id) }
                deferred.await()
            },
            loadStatus = loadCancelSubscribeStatus
        )
    }

    fun requestPay(teacher_id: Int) {
        launchJob(
            block = {
                val deferred = async { vipPay(teacher_id) }
                payData.postValue(deferred.await())
            },
            loadStatus = payLoadStatus
        )
    }

    /**
     * This shares payLoadStatus with requestPay, so that holder alone can't tell the two payment
     * requests apart.
     */
    fun requestVipWxPay(teacher_id: Int) {
        launchJob(
            block = {
                val deferred = async { vipWechatPay(teacher_id) }
                wxPayData.postValue(deferred.await())
            },
            loadStatus = payLoadStatus
        )
    }

}
