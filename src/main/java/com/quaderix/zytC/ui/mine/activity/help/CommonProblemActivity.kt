/*
 * Shows a pull-to-refresh list of common questions, plus a service row that can phone support.
 * initView sets up the title bar, the swipe layout and the list adapter. swipe.post then runs the
 * first requestData and requestContactsPhone pair. The same pair runs again on pull-down and on
 * onRetry. observe fills the adapter from questionData and ties loadStatus to the refresh spinner
 * and to showLayoutState. callPhone uses whatever number contactsPhoneData holds when it is
 * called.
 */
package com.quaderix.zytC.ui.mine.activity.help

import android.Manifest
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CommonProblemAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.dialog.SettingCallDialog
import com.quaderix.zytC.util.Listeners
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_common_problem.*
import org.jetbrains.anko.backgroundColor

class CommonProblemActivity : BaseVmActivity<CommonProblemVM>() {

    override var layoutId: Int
        get() = R.layout.activity_common_problem
        set(value) {}


    override fun getStateView(): View? {
        return findViewById(R.id.swipe)
    }

    /**
     * Both requests are issued again, so the question list and the contact number are retried
     * together.
     */
    override fun onRetry() {
        super.onRetry()
        mViewModel.requestData()
        mViewModel.requestContactsPhone()
    }


    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.backgroundColor = color(R.color.colorWhite)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.common_problem)

        swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        swipe.setOnRefreshListener {
            mViewModel.requestData()
            mViewModel.requestContactsPhone()
        }
        // Posting delays the first requests until initView has returned, so rv.adapter is already
        // assigned when the questionData observer casts it to CommonProblemAdapter.
        swipe.post {
            mViewModel.requestData()
            mViewModel.requestContactsPhone()
        }

        llService.setOnClickListener {
            // Only onGranted acts, by calling callPhone. A denial or a rationale prompt leaves the
            // screen unchanged.
            checkPermissions(
                arrayOf(Manifest.permission.CALL_PHONE),
                arrayOf(getString(R.string.call_permission)),
                arrayOf(getString(R.string.contacts_us_need_call_permission)),
                object : Listeners.PermissionListener {
                    override fun onShowReason() {
                    }

                    override fun onGranted() {
                        callPhone()
                    }

                    override fun onDenied(permissions: List<String>) {

                    }

                })
        }
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onShowFloatChange(recyclerView, dx, dy)
            }
        })
        rv.layoutManager = LinearLayoutManager(this)
        val adapter = CommonProblemAdapter()
        // The lambda's adapter parameter shadows the local one. The is check smart-casts it so
        // getItem yields a typed question for ProblemDetailActivity.
        adapter.setOnItemClickListener { adapter, _, position ->
            if (adapter is CommonProblemAdapter) {
                val question = adapter.getItem(position)
                ProblemDetailActivity.start(this, question)
            }
        }
        rv.adapter = adapter
    }

    /**
     * If contactsPhoneData has no value yet, for example because its request has not completed,
     * nothing is shown. Otherwise a SettingCallDialog with the __APPMOBILE__ number opens, tagged
     * with this activity's simple class name.
     */
    fun callPhone() {
        val call = mViewModel.contactsPhoneData.value
        call?.let {
            val commonProblemDialog = SettingCallDialog.newInstance(it.__APPMOBILE__)
            commonProblemDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
            commonProblemDialog.show(supportFragmentManager, this.javaClass.simpleName)
        }
    }


    override fun observe() {
        super.observe()
        mViewModel.questionData.observe(this, { list ->
            val adapter = rv.adapter as CommonProblemAdapter
            // An empty list clears the items and installs the default empty view. A non-empty list
            // replaces the items.
            if (list.isEmpty()) {
                adapter.setList(null)
                adapter.setEmptyView(getDefaultListEmptyView())
            } else {
                adapter.setList(list)
            }
        })
        mViewModel.loadStatus.observe(this, { status ->
            swipe.isRefreshing = status == LoadStatus.LOADING
            showLayoutState(status)
        })

    }

    override fun viewModelClass(): Class<CommonProblemVM> {
        return CommonProblemVM::class.java
    }


    /**
     * Nothing is needed here, because loading starts from initView through swipe.post.
     */
    override fun initData() {
    }
}
