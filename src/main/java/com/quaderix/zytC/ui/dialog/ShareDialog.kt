/*
 * Shows a bottom share sheet for one course, which is passed in through its arguments. onCreate
 * reads the course and registers the app with the WeChat SDK. onCreateView builds one share URL
 * from the course and wires each button to it: WeChat timeline, WeChat chat, ShareActivity and
 * copying the link. A WeChat share first loads course.url as a bitmap through Glide, shrinks it
 * into a thumbnail and then sends a webpage request. The optional OnShareListener is told which
 * option was picked after the dialog is dismissed.
 */
package com.quaderix.zytC.ui.dialog

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.quaderix.zytC.R
import com.quaderix.zytC.http.ApiService
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.ui.recommend.activity.share.ShareActivity
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.ByteArrayOutputStream

class ShareDialog : BaseDialogFragment() {
    /**
     * Set only by newInstance and not stored in the arguments, so after the system recreates the
     * fragment it is null and the callbacks are skipped.
     */
    private var listener: OnShareListener? = null

    /**
     * Must come from the COURSE argument; if that is missing the property stays unset and
     * onCreateView throws when it reads it.
     */
    private lateinit var course: Course
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast relies on newInstance having put a Course under COURSE.
            course = it.getSerializable(COURSE) as Course
        }
        regToWx()
    }

    /**
     * Created in regToWx and used later by startShareByWx to send requests.
     */
    private lateinit var api: com.tencent.mm.opensdk.openapi.IWXAPI
    /**
     * Kept so onDestroy can unregister the same receiver instance that was registered.
     */
    private var wxRefreshReceiver: BroadcastReceiver? = null
    private fun regToWx() {
        api = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WX_APP_ID", true)
        api.registerApp("YOUR_WX_APP_ID")
        // When WeChat broadcasts a refresh, the app registers with it again so later requests are
        // still accepted. The receiver is unregistered in onDestroy.
        requireContext().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // 将该app注册到微信
                api.registerApp("YOUR_WX_APP_ID")
            }
        }.also { wxRefreshReceiver = it }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    override fun onDestroy() {
        // Uses requireContext() again, the same kind of context the receiver was registered on.
        wxRefreshReceiver?.let { requireContext().unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_share_dialog, container, false)
        val share = course.share
        val isDist = course.dist == 1
        // With share url U, token T, course id 5 and language en, this gives
        // U?share=T&course=5&lang=en. If share is null, the template writes the text null in both
        // share fields.
        val url = "${share?.url}?share=${share?.token}&course=${course.id}&lang=${ApiService.language}"
        view.findViewById<TextView>(R.id.tvTitle).run {
            // A missing dist_money is shown as 0.0.
            var money = course.dist_money
            if (money == null) {
                money = 0.0
            }
            val moneyFormat = money.toString()
            val inviteText = context.getString(R.string.invite_friend)
            val scholarshipText = context.getString(R.string.scholarship)
            val spannableString = SpannableString("$inviteText$moneyFormat$scholarshipText")
            // Only the amount is coloured. With an invite text of length 4 and money 12.5, the
            // span covers indices 4 to 8.
            spannableString.setSpan(
                ForegroundColorSpan(requireContext().color(R.color.textColorRedDark)),
                inviteText.length,
                inviteText.length + moneyFormat.length,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text = spannableString
            // The reward line is shown only when dist equals 1.
            visibility = if (isDist) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }
        }
        view.findViewById<TextView>(R.id.tvFriend).setOnClickListener {
            // share only starts an image load, so the WeChat request is sent later, after this
            // dialog is already dismissed.
            share(url, SendMessageToWX.Req.WXSceneTimeline)
            dismiss()
            listener?.onShareFriendCircle()
        }
        view.findViewById<TextView>(R.id.tvWx).setOnClickListener {
            share(url, SendMessageToWX.Req.WXSceneSession)
            dismiss()
            listener?.onShareWxFriend()
        }
        view.findViewById<TextView>(R.id.tvSale).apply {
            // The label depends on dist, but the button always opens ShareActivity for this
            // course.
            text = getString(if (isDist) R.string.sale else R.string.picture_share)
            setOnClickListener {
                ShareActivity.start(requireContext(), course)
                dismiss()
                listener?.onShareSale()
            }
        }
        view.findViewById<TextView>(R.id.tvMax).isVisible = isDist
        view.findViewById<TextView>(R.id.tvLink).apply {
            setOnClickListener {
                copy(url)
                ToastUtils.show(context.getString(R.string.copy_success))
                dismiss()
                listener?.onShareLink()
            }
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        return view
    }

    private fun copy(url: String) {
        // The label only describes the clip; the copied text is the full share URL.
        val clipData = ClipData.newPlainText("Label", url) // 创建一个剪切数据
        val manager =
            requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager // 获得系统剪切板服务
        manager.primaryClip = clipData //把数据集设置（复制）到剪切板
    }

    private fun share(url: String, scene: Int) {
        // Loads course.url, not the built share URL. No failure handler is overridden, so a failed
        // load sends nothing.
        Glide.with(requireContext())
            .asBitmap()//强制Glide返回一个Bitmap对象
            .load(course.url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    println("###############:${resource}," + Thread.currentThread().name)
                    startShareByWx(url, resource, scene)
                }

                // Nothing is held here, because the bitmap is handed to startShareByWx as soon as
                // it arrives.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    private fun startShareByWx(url: String, resource: Bitmap, scene: Int) {
        //初始化一个WXWebpageObject对象
        val webpageObj = WXWebpageObject()
        webpageObj.webpageUrl = url
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(webpageObj).apply {
            title = course.name
            description = course.subtitle
            // The thumbnail uses a 32 KB target and leaves the bitmap unrecycled.
            thumbData = bmpToByteArray(resource, false, 32)
        }
        //构造一个Req
        val req = SendMessageToWX.Req().apply {
            // A type of "webpage" at 1234 ms gives the transaction "webpage1234".
            transaction = buildTransaction("webpage")
            message = msg
            this.scene = scene
            userOpenId = "YOUR_WX_APP_ID"
        }

        //调用api接口，发送数据到微信
        api.sendReq(req)
    }

    /**
     * Maps the scene to a Umeng platform: session to WEIXIN, timeline to WEIXIN_CIRCLE, and
     * anything else to WEIXIN. Share errors are shown as a toast with the throwable's message, or
     * 未知 when it has none.
     */
    private fun startShareByUM(url: String, resource: Bitmap, scene: Int) {
        val web = UMWeb(url)
        web.title = course.name//标题
        web.description = course.subtitle //描述
        web.setThumb(UMImage(requireContext(), bmpToByteArray(resource, false, 32)))

        ShareAction(requireActivity())
            .setPlatform(
                when (scene) {
                    SendMessageToWX.Req.WXSceneSession -> SHARE_MEDIA.WEIXIN
                    SendMessageToWX.Req.WXSceneTimeline -> SHARE_MEDIA.WEIXIN_CIRCLE
                    else -> SHARE_MEDIA.WEIXIN
                }
            )
            .withText("hello")
            .withMedia(web)
            .setCallback(object : UMShareListener {
                override fun onStart(platform: SHARE_MEDIA?) {
                }

                override fun onResult(platform: SHARE_MEDIA?) {
                }

                override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                    ToastUtils.show(throwable?.message ?: "未知")
                }

                override fun onCancel(platform: SHARE_MEDIA?) {
                }
            })
            .share()
    }

    /**
     * Encodes the bitmap as PNG first. While the result is larger than maxKb * 1024 bytes, it
     * re-encodes as JPEG at quality 100, 90 and so on down to 20, stopping at the first size that
     * fits. With maxKb 32 the limit is 32768 bytes, and data still larger at quality 20 is
     * returned as it is.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean, maxKb: Int): ByteArray? {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        var options = 100
        // lower the JPEG quality step by step until the data fits into maxKb kilobytes
        while (output.toByteArray().size > maxKb * 1024 && options != 10) {
            // Clears the previous attempt so each pass measures only one encoding.
            output.reset()
            bmp.compress(Bitmap.CompressFormat.JPEG, options, output)
            options -= 10
        }
        try {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // the data.
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return output.toByteArray()
    }

    private fun buildTransaction(type: String?): String {
        // A null type gives only the millisecond count.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    override fun onResume() {
        // Falls back to new full-width, wrap-height params when there is no dialog window.
        val params = dialog?.window?.attributes ?: WindowManager.LayoutParams(-1, -2)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // The edited params are assigned back so the window applies the bottom, full-width layout.
        dialog?.window?.attributes = params
        super.onResume()
    }


    companion object {
        private const val COURSE = "course"

        @JvmStatic
        fun newInstance(course: Course, listener: OnShareListener? = null) =
            ShareDialog().apply {
                this.listener = listener
                arguments = Bundle().apply {
                    putSerializable(COURSE, course)
                }
            }
    }


}
