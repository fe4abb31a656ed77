/*
 * Lists the callbacks a download screen implements to follow each download through adding,
 * waiting, preparing, running, progress, stopping, completion, errors and deletion.
 */
package com.quaderix.zytC.custom.download

import com.aliyun.player.bean.ErrorCode
import com.quaderix.zytC.model.DownloadInfo

/**
 * The download events DownloadManage forwards, on the UI thread, to the screens that list
 * downloads.
 */
interface DownloadInfoListener {
    fun onAdd(info: DownloadInfo)
    fun onWait(info: DownloadInfo)
    fun onPrepared(info: DownloadInfo)
    fun onStart(info: DownloadInfo)
    fun onProgress(info: DownloadInfo, percent: Int)
    fun onStop(info: DownloadInfo)
    fun onCompletion(info: DownloadInfo)
    /**
     * code, msg and requestId are nullable, so an implementation must handle errors that carry
     * none of them.
     */
    fun onError(info: DownloadInfo, code: ErrorCode?, msg: String?, requestId: String?)
    fun onDelete(info: DownloadInfo)
    fun onDeleteAll()
    fun onFileProgress(info: DownloadInfo)
}
