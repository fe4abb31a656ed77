/*
 * Shows a dialog for one coupon that the user can apply or dismiss. `newInstance` puts the coupon
 * into the arguments bundle and keeps the listener in a plain field. `onCreate` reads the coupon
 * back, and `onCreateView` wires the buttons. Because the listener is never in the bundle, a
 * fragment the system rebuilds has none, and the use button then only dismisses.
 */
package com.quaderix.zytC.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Coupon

/**
 * 我的优惠券 -- 使用优惠券的弹窗
 */
class CouponUseDialog : BaseDialogFragment() {
    private var coupon: Coupon? = null
    private var listener: OnCouponUseListener? = null

    interface OnCouponUseListener {
        fun onUse(coupon: Coupon?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // `as?` leaves `coupon` null when the key is absent or holds another type, and `onUse`
            // then receives null.
            coupon = it.getSerializable("coupon_info") as? Coupon
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_coupon_dialog, container, false)
        view.findViewById<TextView>(R.id.tvUse).apply {
            setOnClickListener {
                // The dialog is dismissed before the listener runs, so the listener acts after the
                // dialog has closed.
                dismiss()
                listener?.onUse(coupon)
            }
        }
        view.findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvRule).text = getString(R.string.use_coupon_rule)
        return view
    }

    override fun onResume() {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. With no dialog or window, a fresh
        // LayoutParams is made, but the assignment below then has nothing to apply to.
        val attributes = dialog?.window?.attributes ?: WindowManager.LayoutParams(-1, -2)
        attributes.width = -1
        attributes.height = -2
        dialog?.window?.attributes = attributes
        super.onResume()
    }

    companion object {
        @JvmStatic
        fun newInstance(coupon: Coupon?, listener: OnCouponUseListener? = null) =
                CouponUseDialog().apply {
                    // The label picks the fragment's field, because the parameter has the same
                    // name.
                    this@apply.listener = listener
                    arguments = Bundle().apply {
                        putSerializable("coupon_info", coupon)
                    }
                }
    }
}
