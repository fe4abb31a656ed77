/*
 * Shows a VIP introduction sheet anchored to the bottom of the screen. The VipIntro passed to
 * newInstance travels as a Parcelable argument; its content is rendered as rich text with images
 * scaled to fit, and its money fills the confirm button label. Tapping confirm dismisses the
 * dialog first and then hands the same money text to the listener's onPay. The listener is held on
 * the instance, not in the arguments. RichText is cleared for this fragment when its view is
 * destroyed.
 */
package com.quaderix.zytC.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.quaderix.zytC.R
import com.quaderix.zytC.model.VipIntro
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import kotlinx.android.synthetic.main.layout_vip_intro_dialog.view.*

class VipIntroDialog : BaseDialogFragment() {

    private var vipIntro: VipIntro? = null
    internal var listener: OnVipIntroListener? = null

    companion object {
        private const val VIP_INTRO = "vip_intro"

        @JvmStatic
        fun newInstance(vipIntro: VipIntro, listener: OnVipIntroListener? = null) = VipIntroDialog().apply {
            this.listener = listener
            arguments = Bundle().apply { putParcelable(VIP_INTRO, vipIntro) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            vipIntro = it.getParcelable(VIP_INTRO)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_vip_intro_dialog, container, false)
        view.imgClose.setOnClickListener { dismiss() }
        view.tvContent.also {
            val content = vipIntro?.content ?: ""
            RichText.from(content).scaleType(ImageHolder.ScaleType.fit_xy).into(it)
        }
        view.tvConfirm.also {
            // A null intro or null money yields an empty string. The label is then still
            // formatted, and onPay receives empty text rather than null.
            val money = (vipIntro?.money ?: "").toString()
            it.text = String.format(getString(R.string.confirm_payment_money), money)
            it.setOnClickListener {
                dismiss()
                listener?.onPay(money)
            }
        }
        return view
    }

    override fun onResume() {
        val lp = dialog?.window?.attributes ?: WindowManager.LayoutParams(-1, -2)
        lp.width = -1
        lp.height = -2
        // The window is full width with wrapped height, pinned to the bottom edge and centred
        // horizontally.
        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        dialog?.window?.attributes = lp
        super.onResume()
    }

    override fun onDestroyView() {
        RichText.clear(this)
        super.onDestroyView()
    }
}
