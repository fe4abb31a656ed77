/*
 * Loads the help screen's data into LiveData for observers: requestData fetches the question list
 * through launchJob, which also receives loadStatus, and requestContactsPhone fetches the contact
 * phone record into contactsPhoneData.
 */
package com.quaderix.zytC.ui.mine.activity.help

import androidx.lifecycle.MutableLiveData

import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.ContactsPhone
import com.quaderix.zytC.model.Question

class CommonProblemVM : BaseViewModel() {

    val questionData = MutableLiveData<List<Question>>()
    val loadStatus = MutableLiveData<LoadStatus>()

    val contactsPhoneData = MutableLiveData<ContactsPhone>()

    /**
     * 获取常见问题列表
     */
    private suspend fun helpInfo(): List<Question> {
        // A null list from the response becomes an empty list and null entries are dropped, so
        // observers always get a non-null list without null items.
        return apiService().getHelpInfo().apiData()?.filterNotNull() ?: listOf()
    }

    private suspend fun contactsPhone(): ContactsPhone {
        return apiService().contactsPhone().apiData()!!
    }

    fun requestData() {
        launchJob({
            val questionResult = async { helpInfo()}.await()
            questionData.value = questionResult
        }, loadStatus = loadStatus)
    }

    fun requestContactsPhone() {
        launchJob{
            val contactsPhone = async { contactsPhone()}.await()
            contactsPhoneData.postValue(contactsPhone)
        }
    }

}
