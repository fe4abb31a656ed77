/*
 * Lists downloaded courses, or the downloaded lessons of one course, from the local Room database,
 * and lets the user play, open, pause, resume or delete them. The courseId extra sets the mode: -1
 * shows every course, and tapping a course opens this same screen for it. initData registers the
 * screen with DownloadManage so its status callbacks refresh rows, onDestroy unregisters it, and
 * onResume reloads the list on a background thread. The adapter's deleteAble flag and its
 * checkData set of row positions drive delete mode, the select-all box and the bottom bar.
 */
package com.quaderix.zytC.ui.mine.activity.download

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.bean.ErrorCode
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.DownloadAdapter
import com.quaderix.zytC.base.BaseActivity
import com.quaderix.zytC.custom.download.DownloadInfoListener
import com.quaderix.zytC.custom.download.DownloadManage
import com.quaderix.zytC.model.DownloadInfo
import com.quaderix.zytC.model.DownloadStatus
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.ui.dialog.ConfirmHintDialog
import com.quaderix.zytC.ui.dialog.OnConfirmHintListener
import com.quaderix.zytC.ui.recommend.activity.playdetail.CommonPlayActivity
import com.quaderix.zytC.util.FileOpen
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import java.io.File
import kotlinx.android.synthetic.main.activity_download.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find
import org.jetbrains.anko.uiThread

class DownloadActivity : BaseActivity(), DownloadInfoListener {
    private var courseId: Int? = null
    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun initData() {
        // getIntExtra never yields null, so after this courseId holds a real id, or -1 when the
        // extra is absent; -1 selects the all-courses mode.
        courseId = intent.getIntExtra(COURSE_ID, -1)
        title = intent.getStringExtra(TITLE) ?: ""
        initDownloadInfo()
    }

    private fun initDownloadInfo() {
        // From here until the removal in onDestroy, DownloadManage calls back into this activity
        // for download events.
        DownloadManage.getInstance().addDownloadInfoListener(this)
    }

    /**
     * Runs the query off the main thread and touches views only inside uiThread. Because onResume
     * calls it, returning from a per-course page or from playback shows fresh rows.
     */
    private fun initDataBase() {
        doAsync {
            // Both the null case and -1 load the list of all courses; any other id loads only that
            // course's lessons.
            val list: List<DownloadInfo> = if (courseId != null) {
                if (courseId != -1) {
                    AppDatabase.getInstance().downloadInfoDao().getCourseAllHourList(courseId!!)
                } else {
                    AppDatabase.getInstance().downloadInfoDao().getAllCourseList()
                }
            } else {
                AppDatabase.getInstance().downloadInfoDao().getAllCourseList()
            }
            println("#############:$list")
            uiThread {
                (rv.adapter as? DownloadAdapter)?.let {
                    // An empty result hides the delete button and shows the empty view with day
                    // and night icons, so delete mode cannot be entered with no rows.
                    if (list.isNullOrEmpty()) {
                        it.setList(null)
                        tvDelete.visibility = View.GONE
                        it.setEmptyView(
                            getDefaultListEmptyView(
                                dayIcon = R.mipmap.img_empty_download,
                                nightIcon = R.mipmap.img_empty_download_night,
                                desc = "${getString(R.string.empty_download)}\n${getString(R.string.go_home_desc)}"
                            )
                        )
                    } else {
                        tvDelete.visibility = View.VISIBLE
                        it.setList(list)
                    }
                }
            }
        }
    }

    /**
     * The setter ignores assignments, so the layout stays fixed.
     */
    override var layoutId: Int
        get() = R.layout.activity_download
        set(value) {}

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ivBack.setImageResource(getBackIconResource())
        ivBack.setOnClickListener { onBackPressed() }
        tvDelete.text = getString(R.string.delete)
        // Toggles delete mode only when rows exist. The button text switches between delete and
        // cancel, and the bottom bar with select-all and delete-all is shown only in delete mode.
        tvDelete.setOnClickListener {
            (rv.adapter as? DownloadAdapter)?.let {
                if (it.itemCount > 0) {
                    it.deleteAble = !it.deleteAble
                    it.notifyDataSetChanged()
                    tvDelete.text = if (it.deleteAble) {
                        getString(R.string.cancel)
                    } else {
                        getString(R.string.delete)
                    }
                    llBottom.visibility = if (it.deleteAble) View.VISIBLE else View.GONE
                }
            }
        }
        tvDeleteAll.setOnClickListener {
            showDeleteHint()
        }
        // The checkbox icon is chosen once, from the night-mode setting in force when the view is
        // built.
        cvAll.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) R.drawable.check_agreement_night else R.drawable.check_agreement,
            0,
            0,
            0
        )
        // The click handler toggles the box itself. Checking it fills checkData with every index,
        // e.g. three rows give {0, 1, 2}; unchecking leaves checkData empty. Delete-all is enabled
        // only while at least one index is stored.
        cvAll.setOnClickListener {
            cvAll.toggle()
            (rv.adapter as? DownloadAdapter)?.let {
                it.checkData.clear()
                if (cvAll.isChecked) {
                    it.data.forEachIndexed { index, _ ->
                        it.checkData.add(index)
                    }
                }
                it.notifyDataSetChanged()
                tvDeleteAll.isEnabled = !it.checkData.isEmpty()
            }
        }
        llBottom.visibility = View.GONE
        // Each scroll delta is forwarded to onShowFloatChange.
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onShowFloatChange(recyclerView, dx, dy)
            }
        })
        rv.layoutManager = LinearLayoutManager(this)
        val downloadAdapter = DownloadAdapter()
        // Fires when a row's CheckBox is tapped. checkData follows the box's new state, and
        // select-all is checked only when every row is selected, e.g. two of three rows leaves it
        // unchecked.
        downloadAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (adapter is DownloadAdapter) {
                (view as? CheckBox)?.let {
                    if (it.isChecked) {
                        downloadAdapter.checkData.add(position)
                    } else {
                        downloadAdapter.checkData.remove(position)
                    }
                    tvDeleteAll.isEnabled = !downloadAdapter.checkData.isEmpty()
                    cvAll.isChecked = downloadAdapter.checkData.size == downloadAdapter.data.size
                }
            }
        }
        downloadAdapter.setOnItemClickListener { adapter, view, position ->
            if (adapter is DownloadAdapter) {
                // In delete mode a tap anywhere on the row toggles its checkbox. It updates
                // checkData, delete-all and select-all the same way a direct checkbox tap does.
                if (adapter.deleteAble) {
                    val v: CheckBox? = view.find(R.id.checkBox)
                    v?.let {
                        v.toggle()
                        if (v.isChecked) {
                            downloadAdapter.checkData.add(position)
                        } else {
                            downloadAdapter.checkData.remove(position)
                        }
                        tvDeleteAll.isEnabled = !downloadAdapter.checkData.isEmpty()
                        cvAll.isChecked = downloadAdapter.checkData.size == downloadAdapter.data.size
                    }
                } else {
                    val downloadInfo = adapter.getItem(position)
                    // In per-course mode the tap acts on the lesson according to its status. In
                    // all-courses mode it opens this screen again, filtered to the tapped course.
                    if (courseId != null && courseId != -1) {
                        when (downloadInfo.status) {
                            DownloadStatus.Complete -> {
                                when (downloadInfo.type) {
                                    // Types 1 and 2 open in CommonPlayActivity. The playStatus
                                    // write runs on a background thread, and the row is refreshed
                                    // on the UI thread after it.
                                    2, 1 -> {
                                        CommonPlayActivity.start(this, downloadInfo = downloadInfo)
                                        downloadAdapter.doAsync {
                                            // mark the item as played once
                                            if (downloadInfo.playStatus == 0) {
                                                downloadInfo.playStatus = 1
                                                AppDatabase.getInstance().downloadInfoDao().update(downloadInfo)
                                                runOnUiThread {
                                                    (rv.adapter as? DownloadAdapter)?.let {
                                                        it.updateData(downloadInfo)
                                                    }
                                                }
                                            }
                                        }
                                        return@setOnItemClickListener
                                    }
                                    3 -> {
                                        //文件类型
                                        FileOpen.openFile(this, File(downloadInfo.localPath))
                                        return@setOnItemClickListener
                                    }
                                    else -> {
                                        return@setOnItemClickListener
                                    }
                                }
                            }

                            // A running download is stopped and a stopped one restarted; any other
                            // status ignores the tap.
                            DownloadStatus.Start -> {
                                DownloadManage.getInstance().stopDownload(downloadInfo)
                            }

                            DownloadStatus.Stop -> {
                                DownloadManage.getInstance().startDownload(downloadInfo)
                            }
                            else -> {}
                        }
                    } else {
                        start(this, courseId = downloadInfo.courseId, title = downloadInfo.courseName)
                    }
                }
            }
        }
        // A long press enters delete mode and returns true to consume the event. When delete mode
        // is already on, it returns false and changes nothing.
        downloadAdapter.setOnItemLongClickListener { adapter, view, position ->
            if (adapter is DownloadAdapter && !adapter.deleteAble) {
                adapter.deleteAble = true
                adapter.notifyDataSetChanged()
                tvDelete.text = if (downloadAdapter.deleteAble) {
                    getString(R.string.cancel)
                } else {
                    getString(R.string.delete)
                }
                llBottom.visibility = if (downloadAdapter.deleteAble) View.VISIBLE else View.GONE
                return@setOnItemLongClickListener true
            }
            return@setOnItemLongClickListener false
        }
        rv.adapter = downloadAdapter
    }

    /**
     * Only the right button acts; the left button and dismiss do nothing.
     */
    private fun showDeleteHint() {
        val deleteHintDialog = ConfirmHintDialog.newInstance(getString(R.string.sure_delete_selected_course_),
            listener = object : OnConfirmHintListener {
                override fun onLeftClick() {
                }

                override fun onRightClick() {
                    (rv.adapter as? DownloadAdapter)?.let {
                        val list: MutableList<DownloadInfo> = mutableListOf()
                        val deleteList: MutableList<DownloadInfo> = mutableListOf()
                        // Splits rows by index: data [a, b, c] with checkData {0, 2} deletes a and
                        // c and keeps [b]. Because checkData holds positions, it is cleared right
                        // after setList replaces the rows.
                        it.data.forEachIndexed { index, downloadInfo ->
                            if (it.checkData.contains(index)) {
                                deleteList.add(downloadInfo)
                            } else {
                                list.add(downloadInfo)
                            }
                        }
                        // DownloadManage receives the selected records, the adapter keeps the
                        // rest, and the screen leaves delete mode with select-all unchecked and
                        // delete-all disabled.
                        DownloadManage.getInstance().delete(deleteList)
                        it.setList(list)
                        it.checkData.clear()
                        it.deleteAble = false
                        it.notifyDataSetChanged()
                        tvDelete.text = if (it.deleteAble) {
                            getString(R.string.cancel)
                        } else {
                            getString(R.string.delete)
                        }
                        llBottom.visibility = if (it.deleteAble) View.VISIBLE else View.GONE
                        cvAll.isChecked = false
                        tvDeleteAll.isEnabled = false
                        // As after a reload that finds no rows, no delete button is left.
                        if (list.isEmpty()) tvDelete.visibility = View.GONE
                    }
                }

                override fun dismiss() {

                }
            })
        deleteHintDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        deleteHintDialog.show(supportFragmentManager, DownloadActivity::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        initDataBase()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This removal matches the registration in initData, so DownloadManage stops calling this
        // activity once it is destroyed.
        DownloadManage.getInstance().removeDownloadInfoListener(this)
    }

    companion object {
        private const val COURSE_ID = "courseId"
        private const val TITLE = "title"
        /**
         * courseId travels as an extra; a null value reads back as -1 in initData and opens the
         * all-courses mode.
         */
        fun start(context: Context, courseId: Int?, title: String) {
            context.startActivity(
                Intent(context, DownloadActivity::class.java).putExtra(COURSE_ID, courseId)
                    .putExtra(TITLE, title)
            )
        }
    }

    /**
     * Add, wait, prepared, delete, delete-all and file-progress events leave the list unchanged.
     */
    override fun onAdd(info: DownloadInfo) {
    }

    override fun onWait(info: DownloadInfo) {
    }

    override fun onPrepared(info: DownloadInfo) {
    }

    /**
     * Start, progress, stop, completion and error events each pass the changed record to the
     * adapter's updateData, so the matching row can redraw.
     */
    override fun onStart(info: DownloadInfo) {
        (rv.adapter as? DownloadAdapter)?.let {
            it.updateData(info)
        }
    }

    override fun onProgress(info: DownloadInfo, percent: Int) {
        (rv.adapter as? DownloadAdapter)?.let {
            println("####################:$percent")
            it.updateData(info)
        }
    }

    override fun onStop(info: DownloadInfo) {
        println("#########onStop#############:$info")
        (rv.adapter as? DownloadAdapter)?.let {
            it.updateData(info)
        }
    }

    override fun onCompletion(info: DownloadInfo) {
        (rv.adapter as? DownloadAdapter)?.let {
            it.updateData(info)
        }
    }

    /**
     * Errors refresh the row from the record as received; code, msg and requestId are not used.
     */
    override fun onError(info: DownloadInfo, code: ErrorCode?, msg: String?, requestId: String?) {
        (rv.adapter as? DownloadAdapter)?.let {
            it.updateData(info)
        }
    }

    override fun onDelete(info: DownloadInfo) {
    }

    override fun onDeleteAll() {

    }

    override fun onFileProgress(info: DownloadInfo) {
    }
}
