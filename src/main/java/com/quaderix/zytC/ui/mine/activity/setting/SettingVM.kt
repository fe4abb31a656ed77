/*
 * Runs the settings actions: unbinding WeChat, binding it with a login code, clearing Glide's
 * caches, fetching a contact phone and cancelling the account. Each public request method starts
 * launchJob with a block that awaits one private suspend call, and passes its own status LiveData
 * so observers can follow each action apart.
 */
package com.quaderix.zytC.ui.mine.activity.setting

import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.quaderix.zytC.MyApp
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.ContactsPhone
import com.quaderix.zytC.model.WeChatLogin

class SettingVM : BaseViewModel() {
    val cacheLoadStatus = MutableLiveData<LoadStatus>()//清除缓存
    val bindLoadStatus = MutableLiveData<LoadStatus>()//绑定微信
    val unbindLoadStatus = MutableLiveData<LoadStatus>()//解绑微信
    val unbindAcountStatus = MutableLiveData<LoadStatus>()//注销账户


    /**
     * Nullable, so a null API result is posted as is.
     */
    val contactsPhoneData = MutableLiveData<ContactsPhone?>()
    /**
     * 解绑微信
     */
    private suspend fun unbindWeChat(): Any? {
        return apiService().unbindWechat().apiData()
    }

    /**
     * 微信WeChat登录
     */
    private suspend fun weChatLogin(code: String): WeChatLogin? {
        return apiService().weChatLogin(code = code).apiData()
    }

    /**
     * 联系电话
     */
    private suspend fun contactsPhone(): ContactsPhone? {
        return apiService().contactsPhone().apiData()
    }

    /**
     * 注销用户账户
     */
    private suspend fun unbundAcount(): Any? {
        return apiService().unbundAcount().apiData()
    }

    /**
     *解绑微信
     */
    fun requestUnbindWeChat() {
        launchJob({
            async { unbindWeChat() }.await()
        }, loadStatus = unbindLoadStatus)
    }

    /**
     * 绑定微信
     */
    fun requestBindWeChat(code: String) {
        launchJob({
            // The WeChatLogin value is only returned from the block to launchJob; no LiveData here
            // keeps it.
            async { weChatLogin(code) }.await()
        }, loadStatus = bindLoadStatus)
    }

    /**
     * 清除缓存
     */
    fun requestClearCache() {
        launchJob({
            async(true) {
                Glide.get(MyApp.instance).clearDiskCache()
            }.await()
            // Runs only after the awaited disk clear, so cacheLoadStatus spans both caches.
            Glide.get(MyApp.instance).clearMemory()
        }, loadStatus = cacheLoadStatus)
    }

    fun requestContactsPhone() {
        launchJob({
            // requestContactsPhone passes no loadStatus, so only contactsPhoneData shows its
            // outcome.
            contactsPhoneData.postValue(async { contactsPhone() }.await())}
        )
    }

    fun requestunbundAcount() {
        launchJob({
            async { unbundAcount()}.await()
        }, loadStatus = unbindAcountStatus)
    }
}
