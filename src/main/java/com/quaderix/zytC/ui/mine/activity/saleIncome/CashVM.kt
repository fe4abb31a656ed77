/*
 * Fetches the account balance and submits withdrawal requests, with each request passing its own
 * LoadStatus LiveData to launchJob so the balance load and the withdrawal submission are tracked
 * apart.
 */
package com.quaderix.zytC.ui.mine.activity.saleIncome

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus

class CashVM :BaseViewModel(){
    val balanceData = MutableLiveData<Double>()
    val commitStatus = MutableLiveData<LoadStatus>()
    val balanceStatus = MutableLiveData<LoadStatus>()
    /**
     * The !! throws when the response carries no data, so no balance is posted in that case.
     */
    private suspend fun balance(): Double = apiService().getBalance().apiData()!!


    private suspend fun cashApply(money: String, account: String, type: Int, name: String) =
        apiService().cashApply(money = money, account = account, type = type, name = name).apiData()
    fun requestBalance(){
        launchJob({
            val balance = async { balance() }
            balanceData.postValue(balance.await())
        }, loadStatus = balanceStatus)
    }

    fun requestCashApply(money: String, account: String, type: Int, name: String){
        launchJob({
            val apply = async {
                cashApply(money, account, type, name)
            }
            // The result is awaited but not kept, so callers see the outcome only through
            // commitStatus.
            apply.await()
        }, loadStatus = commitStatus)
    }
    companion object {
        // Withdrawal account types: WeChat and Alipay
        const val TYPE_WX = 0
        const val TYPE_ZFB = 1
    }
}
