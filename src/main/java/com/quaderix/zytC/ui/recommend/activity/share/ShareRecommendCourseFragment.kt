/*
 * Builds a shareable course card and can save it as an image. onCreate reads the Course and
 * optional tag text from the arguments packed by newInstance, and initData parses the logged-in
 * user from a stored JSON preference. initView first rescales every card child from a 280x460
 * design layout to the screen, then binds user and course data. It renders the QR code for the
 * share link on a background thread and posts it back to the UI thread. A long press on the card
 * asks for confirmation before snapshotting it to a JPEG, and getCourse and getShareView expose
 * the same course and card to BaseShareFragment.
 */
package com.quaderix.zytC.ui.recommend.activity.share

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.google.gson.Gson
import com.quaderix.zytC.R
import com.quaderix.zytC.http.ApiService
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

import kotlinx.android.synthetic.main.item_share_recommend.view.*

import org.jetbrains.anko.doAsync

class ShareRecommendCourseFragment : BaseShareFragment() {

    private var course: Course? = null
    private var tagText: String? = null
    private var user: User? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments come from newInstance, which always puts a course, so the non-null cast
        // expects that key to be present.
        arguments?.let {
            course = it.getSerializable(ARG_COURSE) as Course
            tagText = it.getString(ARG_TAG_TEXT)
        }
    }

    override fun initData() {
        // When no user JSON is stored, Gson can yield null here, so every later use of user in
        // initView goes through safe calls.
        val userInfo = getSpValue(key = "sp_key_user_info", default = "")
        user = Gson().fromJson(userInfo, User::class.java)
    }


    override fun initView() {
        // Sizing runs before any data is bound, so the images and texts load into views that are
        // already scaled.
        computeSize()
        requireView().ivLoginAvatar.loadImage(user?.url, defaultAvatarOptions())
        requireView().tvLoginName.text = user?.nickname
        requireView().tvType.text = tagText
        // A null or empty tag removes the badge from the layout instead of leaving an empty gap.
        requireView().tvType.visibility = if (tagText.isNullOrEmpty()) View.GONE else View.VISIBLE
        course?.let {
            requireView().ivImg.loadImage(it.url)
            "${it.share?.url}?share=${it.share?.token}&course=${it.id}&lang=${ApiService.language}".doAsync {
                // The bitmap is generated at 80dp square, while ivQr itself is sized to 100 design
                // units by computeSize.
                val bitmap = createQRCodeBitmap(
                    weakRef.get(), dpToPx(80f).toInt(),
                    dpToPx(80f).toInt()
                )
                // The page may have been left by now; then there is no view to show it in.
                bitmap?.let {
                    // activity is null once the fragment is detached, and then the bitmap is
                    // simply dropped.
                    activity?.runOnUiThread {
                        view?.findViewById<ImageView>(R.id.ivQr)
                            ?.setImageBitmap(it)
                    }

                }
            }
            requireView().tvCourseDesc.text = it.subtitle
            requireView().tvTeacherName.text = it.nickname
        }

        val cl = requireView().findViewById<ConstraintLayout>(R.id.cl)
        // The long-press target is the same root view that getShareView returns and save later
        // snapshots.
        cl?.setOnLongClickListener {
            showHintDialog(it)
            true
        }
    }

    // Scales the share card and its children to fit the screen, keeping the 280x460 design ratio.
    private fun computeSize() {
        val standWidth = 280f
        val standHeight = 460f


        // The available height leaves 200dp plus the status bar for surrounding UI, and the width
        // then follows the design ratio.
        val containerHeight =
            resources.displayMetrics.heightPixels - dpToPx(200f) -
                    StatusBarUtil.getStatusBarHeight(requireContext())
        var containerWidth = containerHeight * standWidth / standHeight
        // Width is capped so at least 140dp of horizontal room remains; with a height of 2000px,
        // density 3 and a 75px status bar, height is 1325, the width 806 exceeds 1080-420=660, so
        // it becomes 660.
        val maxWidth = resources.displayMetrics.widthPixels - dpToPx(140f)
        if (containerWidth >= maxWidth) {
            containerWidth = maxWidth
        }

        // This reduces to containerWidth/280, the pixels per design unit; 660/280 gives about
        // 2.36, so a 40-unit avatar becomes 94px.
        val scale = containerWidth * standHeight / standWidth / standHeight

        requireView().ivTop.layoutParams = (requireView().ivTop.layoutParams as ConstraintLayout.LayoutParams).apply {
            height = (17 * scale).toInt()
            topMargin = (18 * scale).toInt()
            marginStart = (7 * scale).toInt()
            marginEnd = (7 * scale).toInt()
        }

        val padding = (13 * scale).toInt()
        // Only the horizontal padding is scaled; the existing top and bottom padding are kept.
        requireView().clCard.setPadding(padding, requireView().clCard.paddingTop, padding, requireView().clCard.paddingBottom)

        requireView().clCard.layoutParams = (requireView().clCard.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The card's side margins reuse the scaled padding value, so inset and padding stay
            // equal.
            marginStart = padding
            marginEnd = padding
            topMargin = (6 * scale).toInt()
        }

        requireView().ivLoginAvatar.layoutParams = (requireView().ivLoginAvatar.layoutParams as ConstraintLayout.LayoutParams).apply {
            topMargin = (4 * scale).toInt()
            width = (40 * scale).toInt()
            height = width
        }
        // A radius of 20 units is half the 40-unit width, which rounds the square avatar into a
        // circle.
        requireView().ivLoginAvatar.setCornerRadius(20 * scale)

        // Text sizes are given in raw pixels so they follow the computed scale rather than the
        // system font scale.
        requireView().tvLoginName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * scale)
        requireView().tvLoginName.layoutParams =
            (requireView().tvLoginName.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = (25 * scale).toInt()
                marginEnd = (5 * scale).toInt()
                marginStart = (8 * scale).toInt()
            }

        requireView().tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 * scale)
        requireView().tvDesc.layoutParams =
            (requireView().tvDesc.layoutParams as ConstraintLayout.LayoutParams).apply {
                marginEnd = (5 * scale).toInt()
                height = (15 * scale).toInt()
            }

        requireView().tvType.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scale)
        // Only the bottom padding of the tag is scaled; the other sides keep their layout values.
        requireView().tvType.setPadding(
            requireView().tvType.paddingLeft,
            requireView().tvType.paddingTop,
            requireView().tvType.paddingRight,
            (5 * scale).toInt()
        )

        requireView().tvType.layoutParams =
            (requireView().tvType.layoutParams as ConstraintLayout.LayoutParams).apply {
                width = (50 * scale).toInt()
            }

        requireView().ivImg.layoutParams =
            (requireView().ivImg.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = (12 * scale).toInt()
            }

        requireView().tvCourseDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scale)
        requireView().tvCourseDesc.layoutParams =
            (requireView().tvCourseDesc.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = (30 * scale).toInt()
                topMargin = (10 * scale).toInt()
            }

        requireView().tvTeacherName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 * scale)
        requireView().tvTeacherName.layoutParams =
            (requireView().tvTeacherName.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = (20 * scale).toInt()
                topMargin = (10 * scale).toInt()
            }

        requireView().ivQr.setPadding(
            (3 * scale).toInt(),
            (3 * scale).toInt(),
            (3 * scale).toInt(),
            (3 * scale).toInt()
        )

        requireView().ivQr.layoutParams =
            (requireView().ivQr.layoutParams as ConstraintLayout.LayoutParams).apply {
                width = (100 * scale).toInt()
                // Height copies the already scaled width, keeping the QR view square.
                height = width
                topMargin = (10 * scale).toInt()
            }

        requireView().tvPress.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * scale)
        requireView().tvPress.setPadding(
            (8 * scale).toInt(),
            requireView().tvPress.paddingTop,
            (8 * scale).toInt(),
            requireView().tvPress.paddingBottom
        )

        requireView().tvPress.layoutParams =
            (requireView().tvPress.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = (30 * scale).toInt()
            }

        requireView().tvGoStudy.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * scale)
        requireView().tvGoStudy.layoutParams =
            (requireView().tvGoStudy.layoutParams as ConstraintLayout.LayoutParams).apply {
                marginStart = (5 * scale).toInt()
                marginEnd = (5 * scale).toInt()
                height = (30 * scale).toInt()
            }

        requireView().ivLogo.layoutParams =
            (requireView().ivLogo.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = (10 * scale).toInt()
                height = (20 * scale).toInt()
                width = (20 * scale).toInt()
            }

        requireView().ivLogoText.layoutParams =
            (requireView().ivLogoText.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = (16 * scale).toInt()
            }
        // The outer card gets the final computed width; its height comes from the scaled content
        // inside it.
        requireView().cl.layoutParams =
            (requireView().cl.layoutParams as ConstraintLayout.LayoutParams).apply {
                width = containerWidth.toInt()
            }
    }


    private fun save(view: View) {
        // The snapshot uses the view's current measured size, so it must already be laid out.
        val bitmap = createBitmapFromView(view, view.width, view.height)
        // The millisecond timestamp gives each save a distinct file name, and the success toast
        // follows right after saveBitmap returns.
        requireContext().saveBitmap(bitmap, "${System.currentTimeMillis()}.jpg")
        ToastUtils.show(getString(R.string.save_success))
    }

    private fun showHintDialog(view: View) {
        val confirmHintDialog =
            ConfirmHintDialog.newInstance(getString(R.string.save_to_xc),
                listener = object :
                    OnConfirmHintListener {
                    override fun onLeftClick() {

                    }

                    // Only the right button saves; the left button and dismiss callbacks do
                    // nothing.
                    override fun onRightClick() {
                        save(view)
                    }

                    override fun dismiss() {

                    }
                })
        confirmHintDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        // Showing through childFragmentManager ties the dialog to this fragment, tagged with its
        // simple class name.
        confirmHintDialog.show(childFragmentManager, this@ShareRecommendCourseFragment::class.java.simpleName)
    }


    /**
     * Returns null until onCreate has read the arguments.
     */
    override fun getCourse(): Course? {
        return course
    }

    override fun getShareView(): View {
        return requireView().findViewById<ConstraintLayout>(R.id.cl)
    }

    /**
     * The setter ignores assignments, so the layout is always item_share_recommend.
     */
    override var layoutId: Int
        get() = R.layout.item_share_recommend
        set(value) {}

    companion object {
        private const val ARG_COURSE = "param1"
        private const val ARG_TAG_TEXT = "param2"


        /**
         * This is the construction path onCreate depends on, since it writes both argument keys;
         * tagText may be null.
         */
        @JvmStatic
        fun newInstance(course: Course, tagText: String?) =
            ShareRecommendCourseFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_COURSE, course)
                    putString(ARG_TAG_TEXT, tagText)
                }
            }
    }
}
