/*
 * Builds a shareable promotional card for one course: the stored user's avatar and name, the
 * course subtitle and teacher, price lines chosen by the course's activity type and recommendation
 * flag, and a QR code of a share link. The course arrives through newInstance arguments and is
 * unpacked in onCreate, while the user is read from shared preferences in initData. initView first
 * runs computeSize, which resizes every card element from a 280 by 460 reference design to fit the
 * screen, and then fills in the content. A long press on the card opens a confirm dialog whose
 * right button renders the card to a bitmap and saves it.
 */
package com.quaderix.zytC.ui.recommend.activity.share

import android.graphics.Paint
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
import com.yariksoffice.lingver.Lingver
import java.util.Locale
import org.jetbrains.anko.doAsync

/**
 * Hands the card root and course to BaseShareFragment, which supplies layoutId-based inflation and
 * the initData/initView hooks overridden here.
 */
class ShareActivityCourseFragment : BaseShareFragment() {
    /**
     * Set only in onCreate from the fragment arguments; while it is null, initView skips all
     * course content and getCourse returns null.
     */
    private var course: Course? = null
    /**
     * Parsed from the stored user JSON; every read of it goes through a safe call, so a missing
     * user leaves the avatar at its default and the name empty.
     */
    private var user: User? = null

    /**
     * The same cl view is resized in computeSize and rendered to an image by save, so the shared
     * card and the saved picture match.
     */
    override fun getShareView(): View = requireView().findViewById(R.id.cl)

    override fun getCourse(): Course? = course

    override fun initData() {
        val spValue = getSpValue(key = "sp_key_user_info", default = "")
        user = Gson().fromJson<User>(spValue, User::class.java)
    }

    /**
     * computeSize runs before any content is set, so text and images are placed into views that
     * already have their scaled sizes.
     */
    override fun initView() {
        computeSize()

        requireView().findViewById<RoundedImageView>(R.id.ivLoginAvatar)
            .loadImage(user?.url, defaultAvatarOptions())
        requireView().findViewById<MyFontTextView>(R.id.tvLoginName).text =
            user?.nickname
        course?.let {
            // Joins the course's share URL with its share token, course id and current API
            // language as query parameters; this string is what the QR code encodes.
            val qrShowUrl =
                "${it.share?.url}?share=${it.share?.token}&course=${it.id}&lang=${ApiService.language}"

            // the QR code is generated off the main thread, then shown on the UI thread
            qrShowUrl.doAsync {
                // The QR bitmap is always 80dp square, whatever scale gives the ivQr view. weakRef
                // holds qrShowUrl, the string this block was started on.
                val bitmap = createQRCodeBitmap(weakRef.get(), dpToPx(80f).toInt(), dpToPx(80f).toInt())
                // When createQRCodeBitmap yields null, ivQr keeps whatever the layout gave it.
                bitmap?.let {
                    // The page may have been left by now; then there is no view to show it in.
                    activity?.runOnUiThread {
                        view?.findViewById<ImageView>(R.id.ivQr)?.setImageBitmap(bitmap)
                    }
                }
            }
            requireView().findViewById<MyFontTextView>(R.id.tvCourseDesc).text =
                it.subtitle
            requireView().findViewById<MyFontTextView>(R.id.tvTeacherName).text =
                it.nickname
            // The strike-through is set before the branch below, so the original price is crossed
            // out whenever that branch makes it visible.
            val paint = requireView().findViewById<MyFontTextView>(R.id.tvOriginalPrice).paint
            paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG //Paint.STRIKE_THRU_TEXT_FLAG 中划线  Paint.UNDERLINE_TEXT_FLAG 下划线
            // The when has no else: an activity_type other than -1, 0 or 1 leaves both price views
            // and the ivText image as the layout defines them.
            when (it.activity_type) {
                -1 -> {//无活动
                    requireView().findViewById<MyFontTextView>(R.id.tvOriginalPrice)
                        .visibility = View.INVISIBLE
                    requireView().findViewById<MyFontTextView>(R.id.tvPrice)
                        .visibility = View.INVISIBLE
                }
                0 -> {//打折
                    requireView().findViewById<ImageView>(R.id.ivText)
                        .setImageResource(
                            if (Lingver.getInstance().getLanguage() == Locale("bo").language) {
                                R.mipmap.img_share_text_sale_zy
                            } else {
                                R.mipmap.img_share_text_sale
                            }
                        )

                    requireView().findViewById<MyFontTextView>(R.id.tvOriginalPrice)
                        .visibility = View.VISIBLE
                    requireView().findViewById<MyFontTextView>(R.id.tvPrice)
                        .visibility = View.VISIBLE
                    // Both price strings are built from resource templates, so their wording and
                    // currency text come from the string resources and the current language.
                    requireView().findViewById<MyFontTextView>(R.id.tvOriginalPrice).text =
                        java.lang.String.format(
                            getString(R.string.original_price_rnb_),
                            it.price.toString()
                        )
                    requireView().findViewById<MyFontTextView>(R.id.tvPrice).text =
                        java.lang.String.format(
                            getString(R.string.sale_price_rnb_),
                            it.real_price.toString()
                        )
                }
                1 -> {//拼团
                    requireView().findViewById<ImageView>(R.id.ivText)
                        .setImageResource(
                            if (Lingver.getInstance().getLanguage() == Locale("bo").language) {
                                R.mipmap.img_share_text_group_zy
                            } else {
                                R.mipmap.img_share_text_group
                            }
                        )
                    requireView().findViewById<MyFontTextView>(R.id.tvOriginalPrice)
                        .visibility = View.VISIBLE
                    requireView().findViewById<MyFontTextView>(R.id.tvPrice)
                        .visibility = View.VISIBLE
                    requireView().findViewById<MyFontTextView>(R.id.tvOriginalPrice).text =
                        java.lang.String.format(
                            getString(R.string.original_price_rnb_),
                            it.price.toString()
                        )
                    requireView().findViewById<MyFontTextView>(R.id.tvPrice).text =
                        java.lang.String.format(
                            getString(R.string.group_price_rnb_),
                            it.real_price.toString()
                        )
                }
            }
            // Runs after the activity_type branch and overrides it: for example, a discounted
            // course (type 0) that is also recommended ends with both prices hidden and the
            // choiceness banner shown.
            if (it.is_recommend == 1) {
                requireView().findViewById<MyFontTextView>(R.id.tvOriginalPrice).visibility =
                    View.INVISIBLE
                requireView().findViewById<MyFontTextView>(R.id.tvPrice).visibility =
                    View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.ivText)
                    .setImageResource(
                        if (Lingver.getInstance().getLanguage() == Locale("bo").language) {
                            R.mipmap.img_share_text_choiceness_zy
                        } else {
                            R.mipmap.img_share_text_choiceness
                        }
                    )
            }
        }
        // Returning true consumes the long press, so no ordinary click is delivered after the
        // dialog opens.
        requireView().findViewById<ConstraintLayout>(R.id.cl)?.setOnLongClickListener {
            showHintDialog(it)
            true
        }
    }

    /**
     * Fits the reference card into the screen minus 200dp of height and the status bar, and minus
     * 140dp of width, keeping the 280:460 ratio, then scales every child's size, margin, padding
     * and text size by the same factor.
     */
    private fun computeSize() {
        val realHeight =
            (requireContext().resources.displayMetrics.heightPixels - dpToPx(200f) - StatusBarUtil.getStatusBarHeight(
                requireContext()
            ))
        val realWidth =
            requireContext().resources.displayMetrics.widthPixels - dpToPx(140f)
        // Reference card size; every other number in this method is in the same unit and is scaled
        // by scale.
        val originalHeight = 460f;
        val originalWidth = 280f;
        // Example: a 1080 by 2340 px screen at density 3 with a 72 px status bar gives realHeight
        // 2340 − 600 − 72 = 1668 and realWidth 1080 − 420 = 660, so this height-based width is
        // 1668 × 280 / 460 ≈ 1015.
        var finalWidth = realHeight * originalWidth / originalHeight
        // In the example 1015 exceeds 660, so the width limits the card and finalWidth becomes
        // 660; on a wide, short screen the height-based value is kept instead.
        if (finalWidth >= realWidth) {
            finalWidth = realWidth//宽度优先
        }
        // With finalWidth 660 this gives 660 × 460 / 280 ≈ 1084 px.
        val finalHeight = finalWidth * originalHeight / originalWidth
        // Because finalHeight is derived from finalWidth, scale also equals finalWidth / 280. In
        // the example it is 660 / 280 ≈ 2.357, so every design value below is multiplied by it
        // (the QR view's 100 becomes about 235 px).
        val scale = finalHeight / originalHeight
        requireView().findViewById<ImageView>(R.id.ivTop).apply {
            // The cast requires each of these views to sit directly inside a ConstraintLayout; any
            // other parent type throws ClassCastException here.
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.height = (60 * scale).toInt()
            // Assigning layoutParams back, rather than only mutating them, makes the view request
            // a new layout with the changed size.
            layoutParams = params
        }
        requireView().findViewById<ImageView>(R.id.ivText).apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            // The "bo" and default banner images have different aspect ratios. Height is fixed at
            // 20 * scale, and the width follows from the ratio: with scale 2.357 the height is 47
            // px and the default width is about 356 px.
            params.dimensionRatio =
                if (Lingver.getInstance().getLanguage() == Locale("bo").language) {
                    "782:108"
                } else {
                    "576:76"
                }
            params.height = (20 * scale).toInt()
            layoutParams = params
        }
        requireView().findViewById<RoundedImageView>(R.id.ivLoginAvatar).apply {
            // The radius is half of the 40 × scale side set below, so the avatar is drawn as a
            // circle: about 47 px radius on a 94 px square in the example.
            val cornerRadius = 20 * scale
            this.setCornerRadius(cornerRadius)
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = (15 * scale).toInt()
            params.width = (40 * scale).toInt()
            params.height = (40 * scale).toInt()
            layoutParams = params
        }
        requireView().findViewById<ConstraintLayout>(R.id.clCard).apply {
            val padding = (13 * scale).toInt()
            setPadding(padding, padding, padding, padding)
        }
        requireView().findViewById<MyFontTextView>(R.id.tvLoginName).apply {
            // Sizes are given in raw pixels because scale already converts design units to pixels;
            // 14 becomes about 33 px in the example.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * scale)
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.height = (25 * scale).toInt()
            params.marginStart = (8 * scale).toInt()
            layoutParams = params
        }
        requireView().findViewById<MyFontTextView>(R.id.tvDesc).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 * scale)
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.height = (15 * scale).toInt()
            layoutParams = params
        }
        requireView().findViewById<MyFontTextView>(R.id.tvCourseDesc).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scale)
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = (15 * scale).toInt()
            params.height = (30 * scale).toInt()
            layoutParams = params
        }
        requireView().findViewById<MyFontTextView>(R.id.tvOriginalPrice).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * scale)
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = (5 * scale).toInt()
            params.height = (30 * scale).toInt()
            layoutParams = params
        }
        requireView().findViewById<MyFontTextView>(R.id.tvPrice).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * scale)
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = (5 * scale).toInt()
            params.height = (30 * scale).toInt()
            layoutParams = params
        }
        requireView().findViewById<MyFontTextView>(R.id.tvTeacherName).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 * scale)
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.height = (20 * scale).toInt()
            params.marginEnd = (5 * scale).toInt()
            layoutParams = params
        }
        requireView().findViewById<ImageView>(R.id.ivQr).apply {
            setPadding(
                (3 * scale).toInt(),
                (3 * scale).toInt(),
                (3 * scale).toInt(),
                (3 * scale).toInt()
            )
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = (10 * scale).toInt()
            params.width = (100 * scale).toInt()
            params.height = (100 * scale).toInt()
            layoutParams = params
        }
        requireView().findViewById<MyFontTextView>(R.id.tvPress).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * scale)
            // Only the horizontal padding is scaled; the top and bottom padding stay as the layout
            // set them.
            setPadding((8 * scale).toInt(), paddingTop, (8 * scale).toInt(), paddingBottom)
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = (10 * scale).toInt()
            params.height = (30 * scale).toInt()
            layoutParams = params
        }
        requireView().findViewById<ImageView>(R.id.ivLogo).apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.height = (20 * scale).toInt()
            params.topMargin = (10 * scale).toInt()
            params.width = (20 * scale).toInt()
            layoutParams = params
        }
        requireView().findViewById<ImageView>(R.id.ivLogoText).apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.height = (16 * scale).toInt()
            layoutParams = params
        }


        requireView().findViewById<ConstraintLayout>(R.id.cl).apply {
            val padding = (10 * scale).toInt()
            setPadding(padding, padding, padding, padding)
            val params = layoutParams as ConstraintLayout.LayoutParams
            // Only the root's width is set; its height comes from the scaled children, and
            // finalHeight serves only to derive scale.
            params.width = finalWidth.toInt()
            layoutParams = params
        }
    }

    companion object {
        /**
         * Key under which newInstance stores the course and onCreate reads it back.
         */
        private const val ARG_COURSE = "param1"

        @JvmStatic
        fun newInstance(course: Course) =
            ShareActivityCourseFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_COURSE, course)
                }
            }
    }

    /**
     * Renders the view at its current measured width and height, so it must already be laid out;
     * the file is named from the current epoch milliseconds, and the success toast is shown as
     * soon as saveBitmap returns.
     */
    private fun save(view: View) {
        requireContext().saveBitmap(
            createBitmapFromView(view, view.width, view.height),
            "${System.currentTimeMillis()}.jpg"
        )
        ToastUtils.show(getString(R.string.save_success))
    }

    /**
     * Only the right button does anything, saving the long-pressed view; the left button and
     * dismissal leave the card unchanged.
     */
    private fun showHintDialog(view: View) {
        val dialog =
            ConfirmHintDialog.newInstance(getString(R.string.save_to_xc), listener = object :
                OnConfirmHintListener {

                override fun onRightClick() {
                    save(view)
                }

                override fun onLeftClick() {

                }

                override fun dismiss() {
                }

            })
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        // The dialog is attached to this fragment's child manager under the class's simple name as
        // its tag.
        dialog.show(childFragmentManager, javaClass.simpleName)
    }

    /**
     * When arguments exist, they must hold a Course under ARG_COURSE, as newInstance guarantees,
     * because the non-null cast throws on a missing value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            course = it.getSerializable(ARG_COURSE) as Course
        }
    }

    /**
     * The layout must contain every id looked up in this class (cl, clCard, ivQr, ivText and the
     * rest), or findViewById returns null and the calls on it fail.
     */
    override var layoutId = R.layout.item_share_activity


}
