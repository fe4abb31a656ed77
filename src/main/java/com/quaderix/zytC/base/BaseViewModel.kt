/*
 * Runs view-model work as coroutines on viewModelScope and turns each outcome into a LoadStatus
 * value and a toast. launchJob sets LOADING, checks connectivity, runs the block, then maps the
 * result to a status. Failures also pass through onError, which may clear the stored login and
 * post an empty string to loginToken.
 */
package com.quaderix.zytC.base

import android.accounts.NetworkErrorException
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParseException
import com.quaderix.zytC.MyApp
import com.quaderix.zytC.R
import com.quaderix.zytC.http.ApiException
import com.quaderix.zytC.http.ApiService
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.util.NetUtils
import com.quaderix.zytC.util.getSpValue
import com.quaderix.zytC.util.removeSpValue
import com.quaderix.zytC.util.ToastUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewModel : ViewModel() {
    /**
     * onError posts an empty string here. BaseVmActivity treats an empty value as the signal to
     * open login.
     */
    val loginToken = MutableLiveData<String>()
    /**
     * 获取Api
     */
    protected fun apiService(): ApiService = HttpManager.instance.apiService


    /**
     * 在viewModel中起一个协程
     * @param block    要执行的挂起代码块，抛出的异常在此统一处理
     * @param error    异常回调
     * @param cancel   取消回调，协程被取消时调用
     * @param loadStatus 加载状态 loading回调，主要用于加载loading显示和关闭
     * @param isIo 是否在子线程中运行
     * @param isLoadMore 是否为加载更多，为true时成功后不设置SUCCESS状态
     * @param job 以尾随lambda传入的block
     */
    protected fun launchJob(
        block: (suspend () -> Unit)? = null,
        error: (suspend (Exception) -> Unit)? = null,
        cancel: (suspend (Exception) -> Unit)? = null,
        loadStatus: MutableLiveData<LoadStatus>? = null,
        isIo: Boolean = false,
        isLoadMore: Boolean = false,
        job: (suspend () -> Unit)? = null
    ): Job {
        // The named block wins over the trailing lambda. If both are null, this throws
        // NullPointerException before any status is set.
        val block = (block ?: job)!!
        loadStatus?.value = LoadStatus.LOADING
        // The statuses below are set on the main thread too; only block moves to IO when isIo.
        return viewModelScope.launch(Dispatchers.Main) {
            try {
                // Connectivity is checked before the block runs. With no connection the block
                // never runs, and the exception becomes NO_NETWORK without calling onError or
                // error.
                if (!MyApp.instance.let { NetUtils.isConnected(it) }) {
                    throw NetworkErrorException("网络连接异常")
                }
                if (isIo) withContext(Dispatchers.IO) { block() } else block()
                // With isLoadMore = true, loadStatus stays at LOADING after the block returns,
                // unless the block set it itself.
                if (!isLoadMore) {
                    loadStatus?.value = LoadStatus.SUCCESS
                }
            } catch (e: Exception) {
                when (e) {
                    is NetworkErrorException -> loadStatus?.value = LoadStatus.NO_NETWORK
                    // Any other non-cancellation exception counts as a failure. The status becomes
                    // ERROR first, then shared handling runs, then the caller's callback.
                    !is CancellationException -> {
                        loadStatus?.value = LoadStatus.ERROR
                        onError(e)
                        error?.invoke(e)
                    }
                    else -> {
                        // Cancellation is caught here and not rethrown. The cancel callback runs
                        // before CANCEL is set.
                        cancel?.invoke(e)
                        loadStatus?.value = LoadStatus.CANCEL
                    }
                }
            }
        }
    }

    /**
     * No status, connectivity check or error handling applies here. Exceptions surface when the
     * Deferred is awaited.
     */
    fun <T> async(isIo: Boolean = false, block: suspend () -> T): Deferred<T> =
        viewModelScope.async(if (isIo) Dispatchers.IO else Dispatchers.Main) {
            return@async block()
        }

    protected fun cancelJob(job: Job?) {
        job?.apply {
            // Only an active job is cancelled. A null, finished or already-cancelled job is left
            // as it is.
            if (isActive && !isCompleted && !isCancelled) {
                cancel()
            }
        }
    }

    private fun onError(e: Exception) {
        println("#######onError#########${e.message}")
        when (e) {
            is ApiException -> {
                // Code 1000 clears the stored token and user info instead of toasting, but only
                // while a token is stored. So repeated code-1000 errors post to loginToken only
                // once until a new token is saved.
                if (e.code != 1000) {
                    ToastUtils.show(e.message)
                } else {
                    if (!TextUtils.isEmpty(getSpValue(key = "sp_key_token", default = ""))) {
                        removeSpValue(key = "sp_key_token")
                        removeSpValue(key = "sp_key_user_info")
                        loginToken.postValue("")
                        ToastUtils.show(e.message)
                    }
                }
            }
            is ConnectException -> ToastUtils.show(MyApp.instance.getString(R.string.network_connection_failed))
            is SocketTimeoutException -> ToastUtils.show(MyApp.instance.getString(R.string.network_request_timeout))
            is JsonParseException -> ToastUtils.show(MyApp.instance.getString(R.string.api_data_parse_error))
            else -> e.message?.let { ToastUtils.show(it) }
        }
    }

}
