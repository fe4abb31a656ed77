package com.quaderix.zytC.ui.mine.fragment.mine

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Sign
import com.quaderix.zytC.model.User
import com.quaderix.zytC.util.putSpValue

class MineVM: BaseViewModel() {

    val userData = MutableLiveData<User>()
    val signData = MutableLiveData<Sign>()

    val userStatus = MutableLiveData<LoadStatus>()

    private suspend fun userInfo() = HttpManager.instance.apiService.getUserInfo().apiData()

    /**
     * Fetches the user, publishes it to userData, then stores it as JSON under "sp_key_user_info";
     * userStatus is passed to launchJob as its loadStatus.
     */
    fun requestData() {
        launchJob(
            block = {
                val user = async { userInfo() }.await()
                userData.value = user

                val json = Gson().toJson(user)
                putSpValue(key = "sp_key_user_info", value = json)
            },
            loadStatus = userStatus
        )
    }

    private suspend fun sign() = apiService().sign().apiData()

    /**
     * Unlike requestData, no loadStatus is passed, so this call leaves userStatus untouched.
     */
    fun requestSign() {
        launchJob(
            block = {
                val sign = async { sign() }.await()
                signData.value = sign

            }
        )
    }

}
