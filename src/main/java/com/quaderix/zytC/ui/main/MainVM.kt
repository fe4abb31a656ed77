/*
 * Holds main-screen UI state in LiveData fields and runs network and database work through
 * launchJob. Each request fetches data through the API service and posts the result to a matching
 * LiveData. Some requests also report progress through a LoadStatus field. User info is also saved
 * as JSON in shared preferences. requestGetScore checks today's recorded play time, reports a
 * score tier and then refreshes the user data.
 */
package com.quaderix.zytC.ui.main

import android.text.TextUtils
import android.text.format.DateFormat
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.ApiResult
import com.quaderix.zytC.http.ApiService
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.MsgCount
import com.quaderix.zytC.model.User
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.util.putSpValue

class MainVM : BaseViewModel() {

    val statusColor = MutableLiveData<Int>()
    val navPosition = MutableLiveData(0)
    val navSelectPosition = MutableLiveData<Int>()
    val tabPosition = MutableLiveData(0)


    val bannerColor = MutableLiveData<Int>()

    val bannerPosition = MutableLiveData(0)
    val bannerStatus = MutableLiveData<Boolean>(false)

    val userData = MutableLiveData<User>()

    val msgCountData = MutableLiveData<MsgCount>()

    val userStatus = MutableLiveData<LoadStatus>()


    val loadStatus = MutableLiveData<LoadStatus>()

    val qrLoginStatus = MutableLiveData<LoadStatus>()

    private suspend fun getScore(type: Int): ApiResult<Double?> =
        apiService().getScore(type = type)

    private suspend fun userInfo(): User? {
        return HttpManager.getInstance().apiService.getUserInfo().apiData()
    }

    private suspend fun msgCount(): MsgCount? {
        return apiService().msgCount().apiData()
    }

    private suspend fun qrLogin(url: String): Any? {
        return apiService().qrLogin(url).apiData()
    }

    /**
     * Progress and errors go to userStatus. The fetched user may be null; it is posted either way
     * and written under sp_key_user_info.
     */
    fun requestUserData() {
        launchJob(
            block = {
                val user = async { userInfo() }.await()
                userData.postValue(user)
                putSpValue(key = "sp_key_user_info", value = Gson().toJson(user))
            },
            loadStatus = userStatus
        )

    }


    /**
     * No loadStatus is passed here, so none of this class's status fields track this request.
     */
    fun requestMsgCountData() {
        launchJob(
            block = {
                val msgCount = async { msgCount() }.await()
                msgCountData.postValue(msgCount)
            }
        )

    }

    /**
     * The value returned by qrLogin is discarded, so observers learn the outcome from
     * qrLoginStatus.
     */
    fun requestQrLogin(url: String) {
        launchJob(
            block = {
                async { qrLogin(url) }.await()
            },
            loadStatus = qrLoginStatus
        )

    }

    fun requestGetScore() {
        launchJob {

            // Today's date string is the key for both the delete and the lookup, so they always
            // refer to the same day.
            val format =
                DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString()
            // Runs before the token check, so other days' play durations are cleared even when no
            // user is signed in.
            AppDatabase.getInstance().playDurationDao().deleteHistoryByDate(format)
            if (TextUtils.isEmpty(ApiService.token)) {
                return@launchJob
            }
            // Score type 1 for at least an hour of play today, type 0 for at least half an hour
            AppDatabase.getInstance().playDurationDao().getDurationsByFormat(format)
                .takeUnless { it.isNullOrEmpty() }?.let {
                    // Only the first row is examined. For 45 minutes (2,700,000 ms), the value is
                    // below 3,600,000 but not below 1,800,000, so getScore(0) runs. Below 30
                    // minutes nothing is requested.
                    if (it[0].playDuration < 60 * 60 * 1000
                    ) {
                        if (it[0].playDuration < 30 * 60 * 1000
                        ) {
                        } else {
                            async { getScore(0) }.await()
                            // Starts a separate job that refreshes userData once the score call
                            // has returned.
                            requestUserData()
                        }
                    } else {
                        async { getScore(1) }.await()
                        requestUserData()
                    }
                }
        }


    }


}
