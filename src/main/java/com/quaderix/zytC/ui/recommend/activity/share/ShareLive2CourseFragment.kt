/*
 * Builds a shareable course card and lets the user save it as an image. The course and the tag
 * flag come from the fragment arguments in onCreate, the logged-in user comes from a stored JSON
 * preference in initData, and initView fills the card from both. computeSize derives one scale
 * factor from the screen size and resizes every child view from it, so the card keeps its
 * proportions on any display. A QR code for the course's share link is drawn on a worker thread
 * and posted back to the UI thread. A long press on the card asks for confirmation, then writes a
 * bitmap of the card to storage.
 */
package com.quaderix.zytC.ui.recommend.activity.share

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.setPadding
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
import com.quaderix.zytC.util.dpToPx
import com.quaderix.zytC.util.defaultAvatarOptions
import com.quaderix.zytC.util.getSpValue
import com.quaderix.zytC.util.loadImage
import com.quaderix.zytC.util.saveBitmap
import kotlinx.android.synthetic.main.item_share_live_2.view.*
import org.jetbrains.anko.doAsync

class ShareLive2CourseFragment: BaseShareFragment() {

    /**
     * Set only in onCreate, from the arguments; while it is null, initView leaves the image, QR
     * and course text untouched.
     */
    private var course: Course? = null
    /**
     * Decides whether tvLiveStatus is visible.
     */
    private var showTag: Boolean = false
    private var user: User? = null

    /**
     * The same cl layout that computeSize sizes and that the long-press handler saves as a bitmap.
     */
    override fun getShareView() = requireView().findViewById<ConstraintLayout>(R.id.cl)

    override fun getCourse(): Course? = course

    override fun initData() {
        val value = getSpValue(key = "sp_key_user_info", default = "")

        // Parses the stored user JSON; user stays nullable, so initView reads it only through safe
        // calls.
        user = Gson().fromJson(value, User::class.java)
    }

    override fun initView() {
        // Runs first, so every view is already sized before any content is loaded into it.
        computeSize()

        requireView().findViewById<RoundedImageView>(R.id.ivLoginAvatar).loadImage(user?.url, defaultAvatarOptions())
        requireView().findViewById<MyFontTextView>(R.id.tvLoginName).text = user?.nickname
        requireView().findViewById<MyFontTextView>(R.id.tvLiveStatus).isVisible = showTag

        course?.also {
            requireView().findViewById<ImageView>(R.id.ivImg).loadImage(it.url)
            val share = it.share
            (share?.url + "?share=" + share?.token + "&course=" + it.id + "&lang=" + ApiService.language)
                .doAsync {
                    // Encodes the link into a square bitmap of 80dp per side; ivQr itself is sized
                    // separately in computeSize.
                    val qrBitmap = createQRCodeBitmap(weakRef.get()!!, dpToPx(80f).toInt(), dpToPx(80f).toInt())
                    if(qrBitmap != null){
                        // The bitmap is made on a worker thread, but views may only be touched on
                        // the UI thread, and only while the page still has its view.
                        activity?.runOnUiThread{
                            view?.findViewById<ImageView>(R.id.ivQr)?.setImageBitmap(qrBitmap)
                        }
                    }
                }

            requireView().findViewById<MyFontTextView>(R.id.tvCourseDesc).text = it.subtitle
            requireView().findViewById<MyFontTextView>(R.id.tvTeacherName).text = it.nickname
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl)?.apply {
            // Returning true consumes the long press, so no ordinary click follows it.
            setOnLongClickListener {
                showHintDialog(it)
                true
            }
        }
    }


    /**
     * fonts 尺寸
     * margin 尺寸
     * padding 尺寸
     * corner radius 尺寸
     * logo 尺寸
     * icon 尺寸
     */
    private fun computeSize() {
        // Screen height minus a 200dp allowance; after the status bar is subtracted below, the
        // rest is converted to a width at the card's 280:460 aspect ratio.
        val displayHeight = resources.displayMetrics.heightPixels - dpToPx(200f)
        var cardWidth = (displayHeight - StatusBarUtil.getStatusBarHeight(requireContext())) * 280f / 460f
        val displayWidth = resources.displayMetrics.widthPixels - dpToPx(140f)
        // Caps the width at the screen width minus 140dp; e.g. at 3x density with a 1080x2000
        // screen and a 75px status bar, the height gives (2000-600-75)*280/460 ≈ 806px, which
        // exceeds 1080-420 = 660, so the card is 660px wide.
        if (cardWidth >= displayWidth) {
            cardWidth = displayWidth.toFloat()
        }

        // This reduces to cardWidth / 280, so every number below is a size on a 280-wide
        // design card; e.g. a 560px card gives 2.0, making ivQr 200px.
        val scaleWidth = cardWidth * 460f / 280f / 460f
        //logo
        requireView().ivLogo.apply {
            // Each block reads the current params, changes them and assigns them back, because
            // only the reassignment makes the view lay out again.
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = (20 * scaleWidth).toInt()
            // Height and width are equal, so the logo is square.
            layoutParams.width = layoutParams.height
            this.layoutParams = layoutParams
        }
        requireView().ivLogoText.apply {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = (16 * scaleWidth).toInt()
            this.layoutParams = layoutParams
        }
        requireView().clCard.apply {
            setPadding((10 * scaleWidth).toInt())
        }
        requireView().ivLoginAvatar.apply {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.width = (40 * scaleWidth).toInt()
            layoutParams.height = layoutParams.width
            this.layoutParams = layoutParams
            // A radius of half the 40-unit side turns the square avatar into a circle.
            cornerRadius = 20 * scaleWidth
        }
        requireView().tvLiveStatus.apply {
            // Sizes are given in raw pixels, because scaleWidth already maps design units to
            // pixels and must not be scaled by density again.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scaleWidth)
            // Only the horizontal padding scales; the top and bottom padding from the layout stay
            // as they are.
            setPadding((10 * scaleWidth).toInt(), paddingTop, (10 * scaleWidth).toInt(), paddingBottom)
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = (30 * scaleWidth).toInt()
            this.layoutParams = layoutParams
        }

        requireView().tvLoginName.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * scaleWidth)
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = (25 * scaleWidth).toInt()
            layoutParams.marginStart = (8 * scaleWidth).toInt()
            this.layoutParams = layoutParams
        }

        requireView().tvDesc.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 * scaleWidth)
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = (15 * scaleWidth).toInt()
            this.layoutParams = layoutParams
        }

        requireView().ivImg.apply {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            // Only the width and top margin are set here; the image's height is left to the
            // layout.
            layoutParams.width = (222 * scaleWidth).toInt()
            layoutParams.topMargin = (8 * scaleWidth).toInt()
            this.layoutParams = layoutParams
        }
        requireView().tvCourseDesc.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scaleWidth)
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = (30 * scaleWidth).toInt()
            layoutParams.topMargin = (10 * scaleWidth).toInt()
            this.layoutParams = layoutParams
        }

        requireView().tvTeacherName.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 * scaleWidth)
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = (20 * scaleWidth).toInt()
            layoutParams.topMargin = (10 * scaleWidth).toInt()
            this.layoutParams = layoutParams
        }

        requireView().ivQr.apply {
            // A 3-unit inset on every side keeps the QR code inside its 100-unit box.
            setPadding((3 * scaleWidth).toInt(), (3 * scaleWidth).toInt(), (3 * scaleWidth).toInt(), (3 * scaleWidth).toInt())
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.width = (100 * scaleWidth).toInt()
            layoutParams.height = (100 * scaleWidth).toInt()
            layoutParams.topMargin = (10 * scaleWidth).toInt()
            this.layoutParams = layoutParams
        }

        requireView().tvPress.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * scaleWidth)
            setPadding((8 * scaleWidth).toInt(), paddingTop, (8 * scaleWidth).toInt(), paddingBottom)
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = (30 * scaleWidth).toInt()
            layoutParams.topMargin = (12 * scaleWidth).toInt()
            this.layoutParams = layoutParams
        }

        requireView().cl.apply {
            setPadding((10 * scaleWidth).toInt())
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            // Sets the overall card width; everything inside was sized above relative to this same
            // width.
            layoutParams.width = cardWidth.toInt()
            this.layoutParams = layoutParams
        }
    }

    private fun save(view: View){
        // Renders the view at its current on-screen size, so it must already be laid out.
        val bitmap = createBitmapFromView(view, view.width, view.height)
        // The file name is the current epoch milliseconds with a .jpg suffix; the toast follows
        // once this call returns.
        requireContext().saveBitmap(bitmap, "${System.currentTimeMillis()}" + ".jpg")
        ToastUtils.show(getString(R.string.save_success))

    }
    private fun showHintDialog(view: View){
        // Only the right button saves; dismissing the dialog or pressing the left button does
        // nothing.
        ConfirmHintDialog.newInstance(getString(R.string.save_to_xc), listener = object : OnConfirmHintListener{
            override fun dismiss() {
            }

            override fun onLeftClick() {
            }

            override fun onRightClick() {
                save(view)
            }

        }).also {
            it.setStyle(DialogFragment.STYLE_NORMAL , R.style.MyCustomDialogStyle)
            // Shown on the child fragment manager, tagged with this class's simple name.
            it.show(childFragmentManager, javaClass.simpleName)
        }
    }
    /**
     * The getter always returns the share card layout, and the setter discards any value assigned
     * to it.
     */
    override var layoutId: Int
        get() = R.layout.item_share_live_2
        set(value) {
        }

    companion object {
        /**
         * Argument keys shared by newInstance and onCreate.
         */
        private const val ARG_COURSE = "param1"
        private const val ARG_SHOW_TAG = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment ShareLive2CourseFragment.
         */
        @JvmStatic
        fun newInstance(course: Course, showTag: Boolean) = ShareLive2CourseFragment().apply {
            arguments = Bundle().apply {
                // Course is stored with putSerializable, so Course must be Serializable for this
                // to work.
                putSerializable(ARG_COURSE, course)
                putBoolean(ARG_SHOW_TAG, showTag)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // The cast assumes the arguments came from newInstance, which always puts a course
            // under this key.
            course = getSerializable(ARG_COURSE) as Course
            // Falls back to hiding the status tag if the flag is absent.
            showTag = getBoolean(ARG_SHOW_TAG, false)
        }
    }
}
