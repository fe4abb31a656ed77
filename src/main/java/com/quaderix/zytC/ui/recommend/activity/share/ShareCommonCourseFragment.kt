/*
 * Shows a share card for one course with the signed-in user's avatar and name, the course image,
 * subtitle and teacher name, and a QR code of a share link. The course arrives as a serialized
 * argument from newInstance and is read back in onCreate. The user is parsed from stored JSON in
 * initData. initView first scales every card element to the screen through computeSize, then fills
 * the views and builds the QR bitmap off the UI thread, and a long press offers to save the card
 * as an image.
 */
package com.quaderix.zytC.ui.recommend.activity.share

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.http.ApiService
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.User
import com.quaderix.zytC.ui.dialog.ConfirmHintDialog
import com.quaderix.zytC.ui.dialog.OnConfirmHintListener
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.createBitmapFromView
import com.quaderix.zytC.util.createQRCodeBitmap
import com.quaderix.zytC.util.defaultAvatarOptions
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.getSpValue
import com.quaderix.zytC.util.loadImage
import com.quaderix.zytC.util.saveBitmap
import org.jetbrains.anko.doAsync

class ShareCommonCourseFragment : BaseShareFragment() {

    /**
     * Set only in onCreate from the arguments; stays null when the fragment has no arguments.
     */
    private var courseArg: Course? = null
    private var user: User? = null

    override var layoutId: Int
        get() = R.layout.item_share_common
        set(value) {}

    override fun initData() {
        val userInfo: String = getSpValue(key = "sp_key_user_info", default = "")
        user = Gson().fromJson(userInfo, User::class.java)
    }

    /**
     * Returns the root card, the same view sized to srcWidth and long-pressed to save; requireView
     * throws when no view exists.
     */
    override fun getShareView(): View {
        return requireView().findViewById(R.id.cl)
    }

    override fun initView() {
        // Sizing runs before the views are filled, so all element sizes come from one scale
        // factor.
        computeSize()
        requireView().findViewById<RoundedImageView>(R.id.ivLoginAvatar).loadImage(user?.url, defaultAvatarOptions())
        requireView().findViewById<MyFontTextView>(R.id.tvLoginName).text = user?.nickname
        // Without a course, the image, QR code and course texts keep their layout defaults; the QR
        // content carries the share token, course id and API language as query parameters.
        getCourse()?.let { course ->
            requireView().findViewById<ImageView>(R.id.ivImg).loadImage(course.url)
            "${course.share?.url}?share=${course.share?.token}&course=${course.id}&lang=${ApiService.language}".let {
                // doAsync runs on a background thread and holds the string in weakRef, so
                // weakRef.get() yields the link to encode.
                it.doAsync {
                    // The bitmap is generated at 80dp square, whatever scaled size ivQr later
                    // gets.
                    val resultBitmap = createQRCodeBitmap(weakRef.get(), dpToPx(80f).toInt(), dpToPx(80f).toInt())
                    // If generation yields null, the QR view is left unchanged.
                    resultBitmap ?: return@doAsync
                    // View changes must go back to the UI thread, and only while the page still
                    // has its view.
                    activity?.runOnUiThread {
                        view?.findViewById<ImageView>(R.id.ivQr)?.setImageBitmap(resultBitmap)
                    }
                }
            }
            requireView().findViewById<MyFontTextView>(R.id.tvCourseDesc).text = course.subtitle
            requireView().findViewById<MyFontTextView>(R.id.tvTeacherName).text = course.nickname
        }
        // Returning true consumes the long press.
        requireView().findViewById<ConstraintLayout>(R.id.cl)?.setOnLongClickListener {
            showHintDialog(it)
            true
        }
    }

    /**
     * Returns the course read in onCreate, or null if none was passed.
     */
    override fun getCourse(): Course? {
        return courseArg
    }

    /**
     * Fits a design card 280 units wide and 460 tall to the screen: the height left after 200dp
     * and the status bar is converted to a width at 280:460, and the card width is the smaller of
     * that and the screen width minus 140dp.
     */
    private fun computeSize() {
        var srcHeight = (resources.displayMetrics.heightPixels - dpToPx(200f)) - StatusBarUtil.getStatusBarHeight(requireContext())
        srcHeight = srcHeight * 280f / 460f
        var srcWidth = resources.displayMetrics.widthPixels - dpToPx(140f)
        if (srcHeight < srcWidth) {
            srcWidth = srcHeight
        }
        // From here srcHeight is the pixels per design unit, srcWidth / 280, since the 460s
        // cancel. Example: 1080x2340 at density 3 with a 72px status bar gives 1668 * 280 / 460 ≈
        // 1015 against 1080 - 420 = 660, so the scale is 660 / 280 ≈ 2.36 and the logo about 33px.
        srcHeight = (srcWidth * 460f / 280f) / 460f
        with(requireView().findViewById<ImageView>(R.id.ivLogo)) {
            // Inside the inner with, layoutParams resolves to the view's property, so assigning
            // this back applies the changed size and margins; the pattern repeats below.
            with(layoutParams as ConstraintLayout.LayoutParams) {
                height = (14 * srcHeight).toInt()
                width = (14 * srcHeight).toInt()
                topMargin = (10 * srcHeight).toInt()
                layoutParams = this
            }
        }
        with(requireView().findViewById<ConstraintLayout>(R.id.clCard)) {
            setPadding((10 * srcHeight).toInt(), (10 * srcHeight).toInt(), (10 * srcHeight).toInt(), (10 * srcHeight).toInt())
        }
        with(requireView().findViewById<ConstraintLayout>(R.id.clCard)) {
            with(layoutParams as ConstraintLayout.LayoutParams) {
                marginStart = (13 * srcHeight).toInt()
                marginEnd = (13 * srcHeight).toInt()
                topMargin = (6 * srcHeight).toInt()
                layoutParams = this
            }
        }
        with(requireView().findViewById<ImageView>(R.id.ivImg)) {
            with(layoutParams as ConstraintLayout.LayoutParams) {
                width = (222 * srcHeight).toInt()
                layoutParams = this
            }
        }
        // Text sizes are set in raw pixels, so they follow the scale factor rather than the user's
        // font setting.
        requireView().findViewById<MyFontTextView>(R.id.tvCourseDesc).setTextSize(TypedValue.COMPLEX_UNIT_PX, 15f * srcHeight)
        with(requireView().findViewById<MyFontTextView>(R.id.tvCourseDesc)) {
            with(layoutParams as ConstraintLayout.LayoutParams) {
                height = (30 * srcHeight).toInt()
                topMargin = (10 * srcHeight).toInt()
                layoutParams = this
            }
        }
        requireView().findViewById<MyFontTextView>(R.id.tvTeacherName).setTextSize(TypedValue.COMPLEX_UNIT_PX, 10f * srcHeight)
        with(requireView().findViewById<MyFontTextView>(R.id.tvTeacherName)) {
            with(layoutParams as ConstraintLayout.LayoutParams) {
                height = (20 * srcHeight).toInt()
                topMargin = (10 * srcHeight).toInt()
                layoutParams = this
            }
        }

        with(requireView().findViewById<RoundedImageView>(R.id.ivLoginAvatar)) {
            with(layoutParams as ConstraintLayout.LayoutParams) {
                this.width = (55 * srcHeight).toInt()
                this.height = (55 * srcHeight).toInt()
                marginStart = (30 * srcHeight).toInt()
                layoutParams = this
            }
        }
        requireView().findViewById<RoundedImageView>(R.id.ivLoginAvatar).cornerRadius = 25f * srcHeight
        requireView().findViewById<MyFontTextView>(R.id.tvLoginName).setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f * srcHeight)
        with(requireView().findViewById<MyFontTextView>(R.id.tvLoginName)) {
            with(layoutParams as ConstraintLayout.LayoutParams) {
                height = (30 * srcHeight).toInt()
                layoutParams = this
            }
        }
        requireView().findViewById<MyFontTextView>(R.id.tvDesc).setTextSize(TypedValue.COMPLEX_UNIT_PX, 10f * srcHeight)
        with(requireView().findViewById<MyFontTextView>(R.id.tvDesc)) {
            with(layoutParams as ConstraintLayout.LayoutParams) {
                height = (20 * srcHeight).toInt()
                topMargin = (10 * srcHeight).toInt()
                layoutParams = this
            }
        }
        requireView().findViewById<ImageView>(R.id.ivQr).setPadding((3f * srcHeight).toInt(), (3f * srcHeight).toInt(), (3f * srcHeight).toInt(), (3f * srcHeight).toInt())
        with(requireView().findViewById<ImageView>(R.id.ivQr)) {
            with(layoutParams as ConstraintLayout.LayoutParams) {
                width = (100f * srcHeight).toInt()
                height = (100f * srcHeight).toInt()
                topMargin = (10 * srcHeight).toInt()
                layoutParams = this
            }
        }
        requireView().findViewById<MyFontTextView>(R.id.tvPress).setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * srcHeight)
        with(requireView().findViewById<MyFontTextView>(R.id.tvPress)) {
            setPadding((8f * srcHeight).toInt(), paddingTop, (8f * srcHeight).toInt(), paddingBottom)
        }
        with(requireView().findViewById<MyFontTextView>(R.id.tvPress)) {
            with(layoutParams as ConstraintLayout.LayoutParams) {
                height = (30 * srcHeight).toInt()
                layoutParams = this
            }
        }
        // The root card takes the computed width; its height is left to its layout.
        with(requireView().findViewById<ConstraintLayout>(R.id.cl)) {
            with(layoutParams as ConstraintLayout.LayoutParams) {
                width = srcWidth.toInt()
                layoutParams = this
            }
        }
    }

    /**
     * Renders cv at its current size into a bitmap and saves it named by the current time in
     * milliseconds, then shows the success toast.
     */
    private fun save(cv: View) {
        val newBitmap = createBitmapFromView(cv, cv.width, cv.height)
        requireContext().saveBitmap(newBitmap, "${System.currentTimeMillis()}.jpg")
        ToastUtils.show(getString(R.string.save_success))
    }

    /**
     * Only the right button saves the pressed view; the left button and dismissal do nothing.
     */
    private fun showHintDialog(cv: View) {
        val hintDialog = ConfirmHintDialog.newInstance(
                getString(R.string.save_to_xc),
                listener = object : OnConfirmHintListener {
                    override fun onLeftClick() {

                    }

                    override fun onRightClick() {
                        save(cv)
                    }

                    override fun dismiss() {

                    }
                })
        hintDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        hintDialog.show(childFragmentManager, this::class.java.simpleName)
    }

    companion object {
        private const val ARG_COURSE = "param1"

        @JvmStatic
        fun newInstance(course: Course): ShareCommonCourseFragment {
            val fragment = ShareCommonCourseFragment()
            val args = Bundle()
            args.putSerializable(ARG_COURSE, course)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast fails if there is no Course under ARG_COURSE, so arguments should come from
            // newInstance.
            courseArg = it.getSerializable(ARG_COURSE) as Course
        }
    }

}
