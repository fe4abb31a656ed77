/*
 * Handles taps on the coupon entry of the course detail screen. A logged-in user with coupons in
 * the current detail data gets a CourseCouponDialog for the first coupon, shown with the effective
 * price. Choosing to use it asks the view model to receive that coupon. A user who is not logged
 * in is sent to EnterActivity with REQUEST_LOGIN_COUPON.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import android.view.View
import androidx.fragment.app.DialogFragment
import com.quaderix.zytC.R
import com.quaderix.zytC.ui.dialog.CourseCouponDialog
import com.quaderix.zytC.ui.dialog.OnCourseCouponListener
import com.quaderix.zytC.ui.login.enter.EnterActivity

class CouponClickListener(private val activity: CourseDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.isLogin()) {
            // If no detail data has loaded yet, or its coupon list is null or empty, the tap does
            // nothing.
            activity.mViewModel.detailData.value?.run {
                if (!coupons.isNullOrEmpty()) {
                    // real_price wins whenever it is set, and price is used only when real_price
                    // is null.
                    val price = if (real_price != null) {
                        real_price!!
                    } else {
                        price
                    }

                    // Only the first coupon in the list is offered.
                    val courseCouponDialog = CourseCouponDialog.newInstance(coupons[0],
                        price,
                        object : OnCourseCouponListener {
                            override fun onUse(couponId: Int) {
                                activity.mViewModel.requestReceiveCoupon(couponId)
                            }

                        })
                    courseCouponDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
                    activity.setFinishOnTouchOutside(false)
                    courseCouponDialog.show(
                        activity.supportFragmentManager,
                        javaClass.simpleName
                    )
                }
            }
        } else {
            // The request code lets the activity tell this login result apart from other ones.
            EnterActivity.start(activity, CourseDetailActivity.REQUEST_LOGIN_COUPON)
        }
    }

}
