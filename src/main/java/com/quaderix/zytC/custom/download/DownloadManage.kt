/*
 * Runs course downloads: video and audio go through the Aliyun media downloader with STS
 * credentials, and plain files go through OkDownload. prepareDownload resolves media track info,
 * or passes files straight through, and then calls listener.onPrepared. onPrepared checks the Room
 * database for an existing record, inserts the task and its course folder record, and calls
 * startDownload. startDownload allows at most mMaxNum tasks in downloadingList and parks the rest
 * in waitedList. Completion, error and stop each free a slot and call autoDownload to start the
 * head of the queue. The internal listener moves tasks between the three queues, persists state,
 * and forwards events to outListenerList on the UI thread.
 */
package com.quaderix.zytC.custom.download

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.aliyun.downloader.AliDownloaderFactory
import com.aliyun.downloader.AliMediaDownloader
import com.aliyun.player.bean.ErrorCode
import com.aliyun.player.source.VidSts
import com.aliyun.svideo.common.utils.ThreadUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Progress
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadListener
import com.quaderix.zytC.MyApp
import com.quaderix.zytC.R
import com.quaderix.zytC.model.DownloadInfo
import com.quaderix.zytC.model.DownloadStatus
import com.quaderix.zytC.model.DownloadType
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.util.ToastUtils
import java.io.File
import java.util.Date
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * getInstance builds the shared instance from the application context, so queues, downloaders and
 * listeners are shared by every caller of getInstance.
 */
class DownloadManage(internal val context: Context) {
    companion object {
        private const val MAX_NUM = 5
        private const val MIN_NUM = 1

        @Volatile
        private var instance: DownloadManage? = null

        fun getInstance(): DownloadManage {
            // The first read avoids locking once the instance exists; the second check inside
            // synchronized stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: DownloadManage(MyApp.instance).also { instance = it }
            }
        }
    }

    /**
     * Millisecond timestamp of the last speed sample. onStart resets it so the first sample is
     * measured from the start of the task.
     */
    internal var freshSpeedTime = 0L //更新下载速度
    /**
     * Time of the last progress write to the database; 0 means nothing has been written yet, which
     * forces the first write.
     */
    internal var freshStorageSizeTime = 0L //更新下载数据库时间

    /**
     * Compared against downloadingList.size, so a fourth task started while three run is put into
     * the waiting state instead.
     */
    private var mMaxNum = 3 //同时存在的最大下载任务数
    /**
     * Keeps one media downloader per task so a stopped video resumes on the same object; lookups
     * depend on DownloadInfo equality.
     */
    private val downloadInfos = LinkedHashMap<DownloadInfo, AliMediaDownloader>() //下载服务map
    /**
     * Concurrent queues because downloader callbacks, sub-thread jobs and UI calls all read and
     * change them.
     */
    internal val downloadingList = ConcurrentLinkedQueue<DownloadInfo>() //正在下载的任务
    internal val waitedList = ConcurrentLinkedQueue<DownloadInfo>() //等待下载的任务
    internal val stopedList = ConcurrentLinkedQueue<DownloadInfo>() //暂停下载的任务
    /**
     * Outside listeners are only invoked from UI-thread runnables posted by the internal listener.
     */
    internal var outListenerList = ArrayList<DownloadInfoListener>() //外部监听下载的回调集合
    /**
     * Empty when external storage gives no directory; otherwise init creates the folder if it is
     * missing.
     */
    private var downloadDir: String = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path ?: ""
    init {
        if (!TextUtils.isEmpty(downloadDir)) {
            val file = File(downloadDir)
            if (!file.exists()) {
                file.mkdirs()
            }
        }
    }






    /**
     * Central callback target: both download engines and the public methods report here, and each
     * handler updates shared state before relaying.
     */
    internal val listener = object : DownloadInfoListener {

        override fun onStart(info: DownloadInfo) {//下载开始
            freshSpeedTime = Date().time
            if (!downloadingList.contains(info)) {
                downloadingList.add(info)
            }
            stopedList.remove(info)
            waitedList.remove(info)
            ThreadUtils.runOnUiThread {
                outListenerList.forEach {
                    it.onStart(info)
                }
            }
        }

        override fun onStop(info: DownloadInfo) {//下载停止
            // The stopped state is written off the main thread, while the queue changes happen at
            // once on the calling thread.
            ThreadUtils.runOnSubThread { AppDatabase.instance.downloadInfoDao().update(info) }
            if (!stopedList.contains(info)) {
                stopedList.add(info)
            }
            downloadingList.remove(info)
            waitedList.remove(info)
            ThreadUtils.runOnUiThread {
                outListenerList.forEach {
                    it.onStop(info)
                }
            }
        }

        override fun onProgress(info: DownloadInfo, percent: Int) {//下载进度改变
            ThreadUtils.runOnSubThread {
                // Throttles database writes to one every 2 seconds; progress at 0, 1500 and 2100
                // ms writes at 0 and 2100 only.
                if (freshStorageSizeTime == 0L || (Date().time - freshStorageSizeTime) > 2000) {
                    AppDatabase.instance.downloadInfoDao().update(info)
                    freshStorageSizeTime = Date().time
                }

                //更新下载速度
                val currentTime = Date().time
                val elapsed = currentTime - freshSpeedTime
                if (0L != elapsed) {
                    // Treats each progress callback as one percent of info.size. For example, size
                    // 50,000,000 and 500 ms elapsed gives 500,000 * 1000 / 500 = 1,000,000 per
                    // second, using integer division. Zero elapsed time skips the update to avoid
                    // dividing by zero.
                    val speed = (info.size / 100 * 1000 / elapsed)
                    info.downloadSpeed = speed
                    freshSpeedTime = currentTime
                }
                // The relay is posted from inside the sub-thread job, so listeners see the speed
                // computed just above.
                ThreadUtils.runOnUiThread {
                    outListenerList.forEach {
                        it.onProgress(info, percent)
                    }
                }
            }
        }

        // Only relays the error; callers that need the slot freed remove the task from
        // downloadingList themselves.
        override fun onError(info: DownloadInfo, code: ErrorCode?, msg: String?, requestId: String?) {//下载发生错误
            ThreadUtils.runOnUiThread {
                outListenerList.forEach {
                    it.onError(info, code, msg, requestId)
                }
            }
        }

        // Database lookups and the insert run on a sub thread, and only startDownload is posted
        // back to the UI thread.
        override fun onPrepared(info: DownloadInfo) {//下载前的准备结束,未在列表中则开始下载
            ThreadUtils.runOnSubThread {
                when (info.type) {
                    DownloadType.AUDIO, DownloadType.Video -> {//视频和音频
                        // Media duplicates are matched by course, course hour, vid and type; only
                        // the first match's status picks the message.
                        val infos = AppDatabase.instance.downloadInfoDao().getCourseVideoList(info.courseId, info.courseHourId, info.vid, info.type)
                        if (infos.isNullOrEmpty()) {
                            updateCourseInfo(info)
                            val id = AppDatabase.instance.downloadInfoDao().insert(info)
                            info.id = id
                            info.status = DownloadStatus.Prepare
                            ThreadUtils.runOnUiThread { startDownload(info) }
                        } else {
                            if (infos[0].status == DownloadStatus.Complete) {
                                onError(info, null, context.getString(R.string.task_has_downloaded), null)
                            } else {
                                onError(info, null, context.getString(R.string.task_in_list), null)
                                ThreadUtils.runOnUiThread { }
                            }
                        }
                    }
                    DownloadType.File -> {//文件
                        // File duplicates are matched by course, course hour and download URL
                        // instead of vid.
                        val infos = AppDatabase.instance.downloadInfoDao().getCourseFileList(info.courseId, info.courseHourId, info.downloadUrl)
                        if (infos.isNullOrEmpty()) {
                            updateCourseInfo(info)
                            val id = AppDatabase.instance.downloadInfoDao().insert(info)
                            info.id = id
                            info.status = DownloadStatus.Prepare
                            ThreadUtils.runOnUiThread { startDownload(info) }

                        } else {
                            if (infos[0].status == DownloadStatus.Complete) {
                                onError(info, null, context.getString(R.string.task_has_downloaded), null)
                            } else {
                                onError(info, null, context.getString(R.string.task_in_list), null)
                            }
                        }
                    }
                    else -> {
                    }
                }
                // Outside listeners receive onPrepared even when the task was rejected as a
                // duplicate and nothing was inserted.
                ThreadUtils.runOnUiThread {
                    outListenerList.forEach {
                        it.onPrepared(info)
                    }
                }
            }
        }

        // The slot is freed and the next waiting task is started before the database work, so the
        // queue keeps moving.
        override fun onCompletion(info: DownloadInfo) {//下载结束
            downloadingList.remove(info)
            autoDownload()

            ThreadUtils.runOnSubThread {
                if (info.type == DownloadType.Video || info.type == DownloadType.AUDIO) {
                    // The course folder record's courseHourCount counts finished media items;
                    // delete decrements it again.
                    val collection = AppDatabase.instance.downloadInfoDao().getCourseList(info.courseId)
                    if (!collection.isNullOrEmpty()) {
                        val courseInfo = collection[0]
                        courseInfo.courseHourCount += 1
                        courseInfo.status = DownloadStatus.Complete
                        AppDatabase.instance.downloadInfoDao().update(courseInfo)
                    }
                }
                AppDatabase.instance.downloadInfoDao().update(info)
            }
            ThreadUtils.runOnUiThread { outListenerList.onEach { it.onCompletion(info) } }
        }

        override fun onWait(info: DownloadInfo) {//下载进入等待状态
            if (!waitedList.contains(info)) {
                waitedList.add(info)
            }
            downloadingList.remove(info)
            stopedList.remove(info)
            ThreadUtils.runOnUiThread {
                outListenerList.forEach {
                    it.onWait(info)
                }
            }
        }

        override fun onAdd(info: DownloadInfo) {
            ThreadUtils.runOnUiThread {
                outListenerList.forEach {
                    it.onAdd(info)
                }
            }
        }

        override fun onDeleteAll() {

        }

        override fun onDelete(info: DownloadInfo) {

        }

        override fun onFileProgress(info: DownloadInfo) {

        }
    }

    /**
     * Creates the Dir-type parent record for a course only if none exists yet, with a count of 0
     * and status Complete. It is called from onPrepared's sub thread before the item itself is
     * inserted.
     */
    internal fun updateCourseInfo(info: DownloadInfo) {
        val list = AppDatabase.instance.downloadInfoDao().getCourseList(info.courseId)
        if (list.isNullOrEmpty()) {
            val courseInfo = DownloadInfo().apply {
                courseId = info.courseId
                courseName = info.courseName
                courseUrl = info.courseUrl
                firstCourseHourName = info.firstCourseHourName
                type = DownloadType.Dir
                courseHourCount = 0
                status = DownloadStatus.Complete
            }
            AppDatabase.instance.downloadInfoDao().insert(courseInfo)
        }
    }

    /**
     * For media, the downloader created here is only used to read track info, and startDownload
     * creates its own. Files skip straight to onPrepared.
     */
    fun prepareDownload(info: DownloadInfo) {
        when (info.type) {
            DownloadType.AUDIO, DownloadType.Video -> {//视频和音频
                AliDownloaderFactory.create(context).apply {
                    // The first track is always chosen; its index, format and size are kept for
                    // selectItem in startDownload and for deleteFile in delete.
                    setOnPreparedListener { mediaInfo ->
                        val trackInfo = mediaInfo.trackInfos.get(0)
                        info.status = DownloadStatus.Prepare
                        info.qualityIndex = trackInfo.index
                        info.vodFormat = trackInfo.vodFormat
                        info.size = trackInfo.vodFileSize
                        listener.onPrepared(info)
                    }
                    // A prepare failure marks the task as Error and relays the error; the task
                    // never reaches the queues.
                    setOnErrorListener {
                        info.status = DownloadStatus.Error
                        listener.onError(info, it.code, it.msg, null)
                    }
                    val sts: VidSts = VidSts()
                    sts.setVid(info.vid)
                    sts.setAccessKeySecret(info.accessKeySecret)
                    sts.setAccessKeyId(info.accessKeyId)
                    sts.setRegion(info.region)
                    sts.setSecurityToken(info.securityToken)
                    // prepare returns at once, and its result arrives through the prepared or
                    // error listener set above.
                    prepare(sts)
                }
            }
            DownloadType.File -> {
                info.status = DownloadStatus.Prepare
                listener.onPrepared(info)
            }
            else -> {
            }
        }
    }

    fun startDownload(info: DownloadInfo) {
        // A second start of a running or counted task does nothing.
        if (info.status == DownloadStatus.Start || downloadingList.contains(info)) {
            return
        }
        // A Complete task whose file is gone falls through and downloads again.
        if (info.status == DownloadStatus.Complete && File(info.localPath).exists()) {
            ToastUtils.show(context.getString(R.string.task_has_downloaded))
            return
        }
        //同时存在的任务数
        if (downloadingList.size >= mMaxNum) {
            // At capacity the task becomes Wait and joins the queue through onWait; a task already
            // waiting is left unchanged.
            if (!waitedList.contains(info)) {
                info.status = DownloadStatus.Wait
                listener.onWait(info)
            }
            return
        }

        when (info.type) {
            DownloadType.AUDIO, DownloadType.Video -> {//视频和音频
                // A reused downloader keeps its save directory; only a new one needs setSaveDir.
                val downloader = downloadInfos[info] ?: run {
                    val downloader = AliDownloaderFactory.create(context).apply {
                        setSaveDir(downloadDir)
                    }
                    downloadInfos[info] = downloader
                    downloader
                }
                // Listeners are set again on each start and replace those from the previous start.
                downloader.selectItem(info.qualityIndex)
                downloader.setOnCompletionListener {
                    info.progress = 100
                    info.status = DownloadStatus.Complete
                    info.localPath = downloader.filePath
                    listener.onCompletion(info)
                }
                downloader.setOnErrorListener {
                    println("#########视频下载错误#########:$it")
                    info.status = DownloadStatus.Error
                    // A failed task frees its slot, so it can be started again and the next
                    // waiting one starts.
                    downloadingList.remove(info)
                    autoDownload()
                    listener.onError(info, it.code, it.msg, "")
                }
                downloader.setOnProgressListener(object : AliMediaDownloader.OnProgressListener {
                    override fun onDownloadingProgress(percent: Int) {
                        info.progress = percent
                        info.status = DownloadStatus.Start
                        listener.onProgress(info, percent)
                    }
                    override fun onProcessingProgress(percent: Int) {

                    }
                })

                val sts: VidSts = VidSts()
                sts.setVid(info.vid)
                sts.setAccessKeyId(info.accessKeyId)
                sts.setAccessKeySecret(info.accessKeySecret)
                sts.setRegion(info.region)
                sts.setSecurityToken(info.securityToken)
                // Credentials are re-applied from info on every start, so refreshed values stored
                // in info are used on resume.
                downloader.updateSource(sts)
                downloader.start()
                // The slot only counts once onStart adds the task to downloadingList.
                info.status = DownloadStatus.Start
                listener.onStart(info)
            }
            DownloadType.File -> {//文件
                // OkDownload tasks are keyed by the URL, so stopDownload and delete reach the same
                // task by calling request with the same URL.
                OkDownload.request(info.downloadUrl, OkGo.get<File>(info.downloadUrl))
                        .folder(downloadDir)
                        .save()
                        .register(object : DownloadListener(info.downloadUrl) {
                            override fun onFinish(t: File?, progress: Progress?) {
                                info.status = DownloadStatus.Complete
                                info.progress = 100
                                info.localPath = t?.absolutePath ?: ""
                                listener.onCompletion(info)
                            }

                            override fun onProgress(progress: Progress?) {
                                // The fraction runs from 0 to 1; 0.375 becomes 37, and a null
                                // progress gives 0.
                                val percent = ((progress?.fraction?: 0f) * 100).toInt()
                                info.progress = percent
                                info.status = DownloadStatus.Start
                                listener.onProgress(info, percent)
                            }

                            override fun onError(progress: Progress?) {
                                info.status = DownloadStatus.Error
                                // Like the media error path, the slot is freed so the next waiting
                                // task can start.
                                downloadingList.remove(info)
                                autoDownload()
                                listener.onError(info, null, null, null)
                            }

                            override fun onRemove(progress: Progress?) {

                            }

                            override fun onStart(progress: Progress?) {
                                info.status = DownloadStatus.Start
                                // Size comes from the total reported at start, or 0 when progress
                                // is null.
                                info.size = progress?.totalSize?.toInt() ?: 0
                                listener.onStart(info)
                            }
                        })
                        .start()
            }
            else -> {
            }
        }
    }

    fun stopDownload(info: DownloadInfo) {
        // Finished, failed or already stopped tasks are ignored, so stopping twice has no effect.
        if (info.status == DownloadStatus.Complete || info.status == DownloadStatus.Error || info.status == DownloadStatus.Stop) {
            return
        }
        when (info.type) {
            DownloadType.AUDIO, DownloadType.Video -> {//视频和音频
                // A video that never started has no downloader; it is still marked stopped and
                // leaves the waiting queue.
                downloadInfos[info]?.stop()
            }
            else -> {//文件
                // Pauses the OkDownload task registered under this URL.
                OkDownload.request(info.downloadUrl, OkGo.get<File>(info.downloadUrl)).pause()
            }
        }
        info.status = DownloadStatus.Stop
        listener.onStop(info)
        // Stopping frees a slot, so the next waiting task may start.
        autoDownload()
    }


    /**
     * Starts at most one task per call, the head of waitedList, and only if its status is still
     * Wait; otherwise nothing starts. startDownload's onStart then removes it from waitedList.
     */
    internal fun autoDownload() {
        if (downloadingList.size < mMaxNum && waitedList.size > 0) {
            val info = waitedList.peek()
            if (info != null && info.status == DownloadStatus.Wait) {
                startDownload(info)
            }
        }
    }

    /**
     * Works on a sub thread; each task leaves the queues first, so autoDownload cannot pick it up
     * during deletion.
     */
    fun delete(list: List<DownloadInfo>) {
        ThreadUtils.runOnSubThread {
            list.forEach { info ->
                downloadingList.remove(info)
                waitedList.remove(info)
                stopedList.remove(info)
                when (info.type) {
                    DownloadType.Dir -> {
                        AppDatabase.instance.downloadInfoDao().deleteCourse(info.courseId)
                    }
                    DownloadType.AUDIO, DownloadType.Video -> {//视频和音频
                        // A running downloader is stopped and dropped, so it writes no more.
                        downloadInfos.remove(info)?.stop()
                        AppDatabase.instance.downloadInfoDao().deleteCourseVideo(info.courseId, info.courseHourId, info.vid)
                        // Uses the vid, format and quality index that prepareDownload stored to
                        // locate the media file.
                        AliDownloaderFactory.deleteFile(downloadDir, info.vid, info.vodFormat, info.qualityIndex)
                        AppDatabase.instance.downloadInfoDao().getCourseList(info.courseId)?.let {
                            if (!it.isNullOrEmpty()) {
                                val courseInfo = it[0]
                                // The finished count is clamped at zero, so a count of 0 becomes
                                // -1 and is reset to 0.
                                courseInfo.courseHourCount -= 1
                                courseInfo.courseHourCount = if (courseInfo.courseHourCount >= 0) {
                                    courseInfo.courseHourCount
                                } else {
                                    0
                                }
                                AppDatabase.instance.downloadInfoDao().update(courseInfo)
                            }
                        }
                    }
                    DownloadType.File -> {//文件
                        AppDatabase.instance.downloadInfoDao().deleteCourseFile(info.courseId, info.courseHourId, info.downloadUrl)
                        // Removes the OkDownload task registered under this URL.
                        OkDownload.request(info.downloadUrl, OkGo.get<File>(info.downloadUrl)).remove()
                    }
                    else -> {
                    }
                }

            }
        }

    }

    /**
     * Null is ignored; other listeners stay registered.
     */
    fun removeDownloadInfoListener(listener: DownloadInfoListener?) {
        if (null != listener) {
            outListenerList.remove(listener)
        }
    }

    /**
     * Replaces every registered listener with this one, or clears them all when it is null.
     */
    fun setDownloadInfoListener(listener: DownloadInfoListener?) {
        outListenerList.clear()
        if (null != listener) {
            outListenerList.add(listener)
        }
    }

    /**
     * A listener already in the list is not added twice, so it receives each event once.
     */
    fun addDownloadInfoListener(listener: DownloadInfoListener?) {
        if (null != listener && !outListenerList.contains(listener)) {
            outListenerList.add(listener)
        }
    }
}
