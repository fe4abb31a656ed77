/*
 * Runs two login flows and reports their results to observers through LiveData. One-key login
 * exchanges a code for a token, saves it to SP, fetches user info with that token, saves it as
 * JSON, then posts the token. WeChat login saves the token and user info only when is_wechat is 1,
 * and posts the whole response in every case. Each flow runs through launchJob with its own status
 * LiveData.
 */
package com.quaderix.zytC.ui.login.enter

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.WeChatLogin
import com.quaderix.zytC.util.putSpValue

class EnterVM : BaseViewModel() {

    /**
     * Gets the token only after both the token and the user info have been saved.
     */
    val oneKeyLoginTokenData = MutableLiveData<String>()

    val weChatLoginData = MutableLiveData<WeChatLogin>()

    /*** 状态 ***/
    val oneKeyLoginStatus = MutableLiveData<LoadStatus>()
    val weChatLoginStatus = MutableLiveData<LoadStatus>()

    /*** 请求数据 ***/
    private suspend fun oneKeyLogin(code: String) = apiService().oneKeyLogin(code).apiData()

    private suspend fun weChatLogin(code: String) = apiService().weChatLogin(code = code).apiData()

    private suspend fun userInfo(token: String) =
        HttpManager.instance.apiService.getUserInfo(token).apiData()

    /*** 数据操作 ***/

    fun requestOneKeyLogin(code: String) {
        launchJob({
            val tokenData = async { oneKeyLogin(code) }.await()
            // 使用 SP 保存 token
            putSpValue(key = "sp_key_token", value = tokenData)
            // Each async is awaited at once, so the two requests run one after the other.
            val userData = async { userInfo(tokenData) }.await()
            // 使用 SP 保存 user
            putSpValue(key = "sp_key_user_info", value = Gson().toJson(userData))
            oneKeyLoginTokenData.postValue(tokenData)
        }, loadStatus = oneKeyLoginStatus)
    }

    fun requestWeChatLogin(code: String) {
        launchJob({
            // Kept as a Deferred so its result can still be posted after the optional user-info
            // step.
            val weChatLoginDeferred = async { weChatLogin(code) }
            val weChat = weChatLoginDeferred.await()
            // is_wechat=1 获取用户信息
            if (weChat.is_wechat == 1) {
                // 使用 SP 保存 token
                val tokenData = weChat.token
                putSpValue(key = "sp_key_token", value = tokenData)
                val userData = async { userInfo(tokenData) }.await()
                // 使用 SP 保存 user
                putSpValue(key = "sp_key_user_info", value = Gson().toJson(userData))
            }
            // Awaiting the Deferred again returns the already completed result without a second
            // request.
            weChatLoginData.postValue(weChatLoginDeferred.await())
        }, loadStatus = weChatLoginStatus)
    }

}
