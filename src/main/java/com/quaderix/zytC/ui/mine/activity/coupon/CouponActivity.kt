/*
 * Lists coupons in two modes, chosen by whether the COUPONS extra is present. With no extra, it
 * loads the user's coupons through CouponListVM with pull-to-refresh and load states. With the
 * extra, which start supplies from the order screen, it shows only those coupons, disables the
 * swipe layout and returns the user's choice as an activity result. Row taps, the use button and
 * the rule dialog all lead into useCoupon, which rejects expired coupons and then either returns
 * the pick or navigates.
 */
package com.quaderix.zytC.ui.mine.activity.coupon

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.Constant
import com.quaderix.zytC.R
import com.quaderix.zytC.adapter.CouponAdapter
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.Coupon
import com.quaderix.zytC.ui.dialog.CouponUseDialog
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_coupon.*
import org.jetbrains.anko.backgroundColor

/**
 * 我的优惠券；从订单页打开时为选择优惠券
 */
class CouponActivity : BaseVmActivity<CouponListVM>() {

    /**
     * The coupons the order screen offers, null for the plain list of the user's coupons.
     */
    private var coupons: ArrayList<Coupon>? = null

    /**
     * The setter ignores its argument, so the layout is always activity_coupon.
     */
    override var layoutId: Int
        get() = R.layout.activity_coupon
        set(value) {}

    /**
     * Only the plain list loads from the server, so only it gets load states.
     */
    override fun getStateView(): View? {
        // In pick mode the base class gets no state view, so that mode has nothing to show load
        // states over.
        return if (coupons == null) swipe else null
    }

    override fun onRetry() {
        super.onRetry()
        // Only the plain list requests data; in pick mode the rows come from the intent.
        mViewModel.requestData()
    }

    override fun initData() {
        // A missing extra, or one of another type, becomes null through as?, and that null selects
        // the plain list mode. The cast does not check the element type.
        @Suppress("UNCHECKED_CAST")
        coupons = intent.getSerializableExtra(COUPONS) as? ArrayList<Coupon>
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ilTitle.backgroundColor = color(R.color.colorWhite)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.my_coupon)
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onShowFloatChange(recyclerView, dx, dy)
            }
        })
        rv.layoutManager = LinearLayoutManager(this)
        // The flag tells the adapter whether it is showing pick mode.
        val adapter = CouponAdapter(coupons != null)
        // A tap on the row itself picks a coupon only in pick mode. In the plain list, rows
        // respond only through their child views.
        adapter.setOnItemClickListener { _, _, position ->
            if (coupons != null) {
                useCoupon(adapter.getItem(position), position)
            }
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ivRule -> showRuleDialog(adapter.getItem(position), position)
                R.id.tvUse -> useCoupon(adapter.getItem(position), position)
            }
        }
        rv.adapter = adapter
        if (coupons == null) {
            swipe.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
            swipe.setOnRefreshListener {
                mViewModel.requestData()
            }
            swipe.post {
                mViewModel.requestData()
            }
        } else {
            // Disabling the swipe layout blocks pull-to-refresh, since pick mode has nothing to
            // reload.
            swipe.isEnabled = false
            adapter.setList(coupons)
            // No coupon: an OK result without one clears the order's coupon.
            tvNotUse.visibility = View.VISIBLE
            tvNotUse.setOnClickListener {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Picking returns the coupon to the order screen; in the plain list an unexpired coupon opens
     * its course, or the home page when it is good for every course.
     */
    private fun useCoupon(coupon: Coupon, position: Int) {
        // end_time is in seconds, so the current time is divided by 1000 before comparing. A
        // missing end_time counts as 0, so such a coupon always stops here. Example: with end_time
        // 1000, a clock of 1 000 500 ms gives 1000, which is not greater, so the coupon is still
        // used; 1 001 000 ms gives 1001 and the method returns.
        if ((System.currentTimeMillis() / 1000) > (coupon.end_time ?: 0L)) {
            return
        }
        // checkPosition marks the chosen row in the adapter before the coupon goes back under
        // Constant.ORDER_SELECT_COUPON.
        if (coupons != null) {
            (rv.adapter as? CouponAdapter)?.checkPosition = position
            setResult(Activity.RESULT_OK, Intent().putExtra(Constant.ORDER_SELECT_COUPON, coupon))
            finish()
        } else if (coupon.type == 0 && coupon.course_id != null) {
            // Only type 0 with a course id opens a course. Every other case, including type 0
            // without an id, goes to the home page.
            CourseDetailActivity.start(this, coupon.course_id)
        } else {
            onReturnHome()
        }
    }

    private fun showRuleDialog(coupon: Coupon, position: Int) {
        // The dialog hands a coupon back through onUse, and a null one does nothing. The row
        // position is carried along so a pick made from the dialog still marks the right row.
        CouponUseDialog.newInstance(coupon, object : CouponUseDialog.OnCouponUseListener {
            override fun onUse(coupon: Coupon?) {
                coupon?.let { useCoupon(it, position) }
            }
        }).apply {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
            show(supportFragmentManager, CouponActivity::class.simpleName)
        }
    }

    override fun viewModelClass(): Class<CouponListVM> = CouponListVM::class.java

    override fun observe() {
        super.observe()
        mViewModel.listData.observe(this, Observer { list ->
            (rv.adapter as? CouponAdapter)?.let {
                if (list.isNullOrEmpty()) {
                    it.setList(null)
                    it.setEmptyView(getDefaultListEmptyView(desc = getString(R.string.empty_coupon_desc)))
                } else {
                    it.setList(list)
                }
            }
        })
        // listStatus changes only in the plain list, because pick mode never requests data.
        mViewModel.listStatus.observe(this, Observer { status ->
            swipe.isRefreshing = status == LoadStatus.LOADING
            showLayoutState(status)
        })
    }

    companion object {
        private const val COUPONS = "coupons"

        /**
         * Pick mode: the chosen coupon comes back under Constant.ORDER_SELECT_COUPON, none when
         * the user takes no coupon.
         */
        fun start(activity: Activity, coupons: ArrayList<Coupon>, requestCode: Int) {
            // The list travels as a Serializable extra under COUPONS, and initData reads it back
            // from there.
            activity.startActivityForResult(
                Intent(activity, CouponActivity::class.java).putExtra(COUPONS, coupons),
                requestCode
            )
        }
    }
}
