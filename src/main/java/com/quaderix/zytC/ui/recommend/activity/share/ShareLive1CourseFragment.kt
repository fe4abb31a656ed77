/*
 * Builds a shareable course card: onCreate reads the course and tag flag from the arguments,
 * initData loads the signed-in user from stored JSON, and initView sizes every child to the screen
 * before filling in the avatar, name, image and texts. The QR code for the share link is drawn on
 * a background thread and posted back on the UI thread. A long press on the card opens a confirm
 * dialog, and its right button renders the card to a bitmap and saves it as a jpg. getShareView
 * and getCourse hand the card view and course to the base class.
 */
package com.quaderix.zytC.ui.recommend.activity.share

import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.quaderix.zytC.R
import com.quaderix.zytC.http.ApiService
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.User
import com.quaderix.zytC.ui.dialog.ConfirmHintDialog
import com.quaderix.zytC.ui.dialog.OnConfirmHintListener
import com.quaderix.zytC.util.createQRCodeBitmap
import com.quaderix.zytC.util.createBitmapFromView
import com.quaderix.zytC.util.defaultAvatarOptions
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.getSpValue
import com.quaderix.zytC.util.loadImage
import com.quaderix.zytC.util.saveBitmap
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import kotlinx.android.synthetic.main.item_share_live_1.*
import org.jetbrains.anko.doAsync

class ShareLive1CourseFragment : BaseShareFragment() {
    private var course: Course? = null
    /**
     * Controls whether tvLiveStatus is shown; stays false when the fragment has no arguments.
     */
    private var showTag: Boolean = false
    private var user: User? = null
    override fun getShareView(): View {
        return cl
    }

    override fun getCourse(): Course? {
        return course
    }

    override fun initData() {
        // The stored user is parsed as JSON, and initView reads it only through safe calls, so a
        // null result leaves the avatar and name unfilled.
        user = Gson().fromJson(getSpValue(key = "sp_key_user_info", default = ""), User::class.java)
    }

    override fun initView() {
        computeSize()
        ivLoginAvatar.loadImage(user?.url, defaultAvatarOptions())
        tvLoginName.text = user?.nickname
        tvLiveStatus.isVisible = showTag
        course?.let {
            ivImg.loadImage(it.url)
            // For example, share url "u", token "t", course id 7 and language "en" give
            // "u?share=t&course=7&lang=en".
            val value =
                "${it.share?.url}?share=${it.share?.token}&course=${it.id}&lang=${ApiService.language}"
            // Anko's doAsync runs the block off the main thread and holds its receiver weakly, so
            // weakRef.get() returns this link string, or null if it has been collected.
            value.doAsync {
                val qrBitmap: Bitmap? =
                    createQRCodeBitmap(weakRef.get(), 80f.dpToPx().toInt(), 80f.dpToPx().toInt())
                // The page may have been left by now; then there is no view to show it in.
                qrBitmap?.let { bitmap ->
                    activity?.runOnUiThread {
                        ivQr?.setImageBitmap(bitmap)
                    }
                }
            }
            tvCourseDesc.text = it.subtitle
            tvTeacherName.text = it.nickname
        }
        // Returning true consumes the long press so no further click handling runs.
        cl?.setOnLongClickListener {
            showHintDialog(it)
            true
        }
    }

    // Scales the share card to fit the screen with a 280:460 aspect ratio
    private fun computeSize() {
        // Usable height is the screen height minus a 200dp reserve, converted to pixels.
        val validHeight = resources.displayMetrics.heightPixels - 200f.dpToPx()
        val barHeight = StatusBarUtil.getStatusBarHeight(requireContext())
        // The card width follows the 280:460 ratio from the space left after the status bar. For
        // example, with a 2000px tall, 1080px wide screen at density 3 and a 75px bar:
        // (2000-600-75)*280/460 ≈ 806px, but the cap below is 1080-420 = 660px, so the width
        // becomes 660.
        var layoutWidth = (validHeight - barHeight) * 280f / 460f
        val max = resources.displayMetrics.widthPixels - 140f.dpToPx()
        if (layoutWidth >= max) {
            layoutWidth = max
        }

        // This simplifies to layoutWidth/280, so every size below is a design value for a
        // 280-unit-wide card. With width 660, scale ≈ 2.357 and a 15-unit text becomes about
        // 35.4px.
        val scale = (layoutWidth * 460f / 280f) / 460f
        val textSize15 = 15f * scale
        val textSize10 = 10f * scale
        val textSize12 = 12f * scale
        val textSize20 = 20f * scale

        val descHeight = textSize15.toInt()
        val spacing = textSize10.toInt()
        val rowHeight = (30f * scale).toInt()
        val smallSpacing = (8f * scale).toInt()
        val smallRowHeight = textSize20.toInt()
        val goStudyMargin = (5f * scale).toInt()
        val qrPadding = (3f * scale).toInt()

        tvLiveStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize15)
        tvLiveStatus.setPadding(spacing, tvLiveStatus.paddingTop, spacing, tvLiveStatus.paddingBottom)
        // Each child's params are cast to ConstraintLayout params, so each of these views must sit
        // directly in a ConstraintLayout. Assigning the params back makes the change take effect.
        var layoutParams = tvLiveStatus.layoutParams as ConstraintLayout.LayoutParams

        layoutParams.height = rowHeight
        layoutParams.marginEnd = spacing
        tvLiveStatus.layoutParams = layoutParams

        clCard.setPadding(spacing, spacing, spacing, spacing)

        layoutParams = ivLoginAvatar.layoutParams as ConstraintLayout.LayoutParams
        val avatarSize = (40f * scale).toInt()
        layoutParams.width = avatarSize
        layoutParams.height = avatarSize
        ivLoginAvatar.layoutParams = layoutParams
        // The radius is 20*scale, half of the 40*scale avatar side.
        ivLoginAvatar.cornerRadius = textSize20

        tvLoginName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f * scale)
        layoutParams = tvLoginName.layoutParams as ConstraintLayout.LayoutParams
        val nameHeight = (25f * scale).toInt()
        layoutParams.height = nameHeight
        layoutParams.marginStart = smallSpacing
        tvLoginName.layoutParams = layoutParams

        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize10)
        layoutParams = tvDesc.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = descHeight
        tvDesc.layoutParams = layoutParams

        layoutParams = ivImg.layoutParams as ConstraintLayout.LayoutParams
        val imageWidth = (222f * scale).toInt()
        layoutParams.width = imageWidth
        layoutParams.topMargin = textSize12.toInt()
        ivImg.layoutParams = layoutParams

        tvCourseDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize15)
        layoutParams = tvCourseDesc.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = rowHeight
        layoutParams.topMargin = spacing
        tvCourseDesc.layoutParams = layoutParams

        tvTeacherName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize10)
        layoutParams = tvTeacherName.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = smallRowHeight
        layoutParams.topMargin = spacing
        tvTeacherName.layoutParams = layoutParams

        layoutParams = clQr.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = spacing
        clQr.layoutParams = layoutParams

        tvGoStudy.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize12)
        layoutParams = tvGoStudy.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = rowHeight
        layoutParams.marginStart = goStudyMargin
        layoutParams.marginEnd = goStudyMargin
        tvGoStudy.layoutParams = layoutParams

        layoutParams = ivQr.layoutParams as ConstraintLayout.LayoutParams
        ivQr.setPadding(qrPadding, qrPadding, qrPadding, qrPadding)
        val qrSize = (100f * scale).toInt()
        layoutParams.width = qrSize
        layoutParams.height = qrSize

        val qrMarginStart = (13f * scale).toInt()
        layoutParams.marginStart = qrMarginStart
        layoutParams.topMargin = spacing
        // The bottom margin below the QR uses the same 20*scale value as the logo's height and
        // width.
        layoutParams.bottomMargin = smallRowHeight
        ivQr.layoutParams = layoutParams

        tvPress.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize12)
        tvPress.setPadding(smallSpacing, tvPress.paddingTop, smallSpacing, tvPress.paddingBottom)
        layoutParams = tvPress.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = rowHeight
        layoutParams.topMargin = spacing
        tvPress.layoutParams = layoutParams

        layoutParams = ivLogo.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = spacing
        layoutParams.height = smallRowHeight
        layoutParams.width = smallRowHeight
        ivLogo.layoutParams = layoutParams

        layoutParams = ivLogoText.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = (16f * scale).toInt()
        ivLogoText.layoutParams = layoutParams

        cl.setPadding(spacing, spacing, spacing, spacing)
        // Only the width is fixed here; the card's height comes from its scaled children.
        layoutParams = cl.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = layoutWidth.toInt()
        cl.layoutParams = layoutParams
    }

    private fun save(view: View) {
        // The bitmap uses the view's current laid-out width and height, so it captures the card at
        // its on-screen size.
        requireContext().saveBitmap(
            createBitmapFromView(view, view.width, view.height),
            "${System.currentTimeMillis()}${".jpg"}"
        )
        ToastUtils.show(getString(R.string.save_success))
    }

    private fun showHintDialog(view: View) {
        val dialog = ConfirmHintDialog.newInstance(
            getString(R.string.save_to_xc),
            listener = object :
                OnConfirmHintListener {
                override fun dismiss() {
                }

                override fun onLeftClick() {

                }

                // Only the right button saves; dismiss and the left button do nothing.
                override fun onRightClick() {
                    save(view)
                }
            })
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        // The dialog is shown through childFragmentManager, so it belongs to this fragment, and it
        // is tagged with this class's simple name.
        dialog.show(childFragmentManager, this.javaClass.simpleName)
    }


    override var layoutId = R.layout.item_share_live_1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // When arguments exist, the non-null cast requires ARG_COURSE to hold a Course.
            course = it.getSerializable(ARG_COURSE) as Course
            showTag = it.getBoolean(ARG_SHOW_TAG)
        }
    }
    companion object {
        private const val ARG_COURSE = "param1"
        private const val ARG_SHOW_TAG = "param2"

        /**
         * Use this factory to create the fragment, so that the course and flag are stored under
         * the keys that onCreate reads.
         */
        @JvmStatic
        fun newInstance(course: Course, showTag: Boolean) =
            ShareLive1CourseFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_COURSE, course)
                    putBoolean(ARG_SHOW_TAG, showTag)
                }
            }
    }
}
