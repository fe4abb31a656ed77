/*
 * Shows a course as a row of swipeable share-poster pages and sends the page on screen to WeChat
 * as an image. initData reads the Course extra and registers the WeChat API along with a refresh
 * receiver, and onDestroy unregisters that receiver. initView reads course, so it depends on
 * initData having run first. initView orders the pages by the course's flags and wires two
 * buttons. Each button renders the current page to a bitmap and passes it through share to
 * startShareByWx with scene 1 or 0.
 */
package com.quaderix.zytC.ui.recommend.activity.share

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.MarginPageTransformer
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseActivity
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.createBitmapFromView
import com.quaderix.zytC.util.dpToPx
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import kotlinx.android.synthetic.main.activity_share.*
import java.io.ByteArrayOutputStream

class ShareActivity : BaseActivity() {
    /**
     * The layout is fixed, and the setter throws away any value assigned to it.
     */
    override var layoutId: Int
        get() = R.layout.activity_share
        set(value) {}
    /**
     * api and wxReceiver are set in regToWx and course is set in initData; reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var api: IWXAPI
    private lateinit var wxReceiver: BroadcastReceiver
    private lateinit var course: Course
    companion object {
        private val COURSE = "course"
        /**
         * The Course goes in through the Serializable putExtra overload, and initData reads it
         * back under the same COURSE key.
         */
        fun start(context: Context, course: Course) {
            context.startActivity(Intent(context, ShareActivity::class.java)
                .putExtra(COURSE, course))
        }
    }

    override fun initData() {
        // If the extra is missing, the null result cannot be cast to the non-null Course and this
        // line throws.
        course = intent.getSerializableExtra(COURSE) as Course
        regToWx()
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(this, R.color.colorWhite))
        ilTitle.setBackgroundColor(color(this, R.color.colorWhite))
        ilTitle.apply {
            findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
            findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.share_invite_friend)
            findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        }
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift between
        // courses.
        tvDist.visibility = if (course.`dist` == 1) View.VISIBLE else View.INVISIBLE
        // A null dist_money shows as "0.0".
        tvDist.text = String.format(getString(R.string.share_dist_desc_), (course.`dist_money` ?: 0.0).toString())
        val list = ArrayList<Fragment>()
        // The flags are tested in a fixed priority order: is_free, then is_recommend, then
        // is_live, then dist, then activity_type. The first page added is the one shown on open.
        // For example, a course with is_free 0, is_recommend 0 and is_live 1 opens on the Live1
        // page. Only the free branch passes a label to the Recommend page, and that branch has no
        // Activity page.
        if(course.is_free==1){
            list.add(ShareRecommendCourseFragment.newInstance(course,getString(R.string.for_free)))
            list.add(ShareLive1CourseFragment.newInstance(course, false))
            list.add(ShareLive2CourseFragment.newInstance(course, false))
            list.add(ShareCommonCourseFragment.newInstance(course))
        }else if(course.is_recommend == 1) {
                list.add(ShareActivityCourseFragment.newInstance(course))
                list.add(ShareRecommendCourseFragment.newInstance(course, null))
                list.add(ShareLive1CourseFragment.newInstance(course, false))
                list.add(ShareLive2CourseFragment.newInstance(course, false))
                list.add(ShareCommonCourseFragment.newInstance(course))
            }else {
                if (course.`is_live` == 1) {
                    list.add(ShareLive1CourseFragment.newInstance(course, false))
                    list.add(ShareRecommendCourseFragment.newInstance(course, null))
                    list.add(ShareLive2CourseFragment.newInstance(course, false))
                    list.add(ShareCommonCourseFragment.newInstance(course))
                } else {
                    if(course.`dist`==1){
                        list.add(ShareCommonCourseFragment.newInstance(course))
                        list.add(ShareLive2CourseFragment.newInstance(course, false))
                        list.add(ShareRecommendCourseFragment.newInstance(course, null))
                        list.add(ShareLive1CourseFragment.newInstance(course, false))
                    } else{
                        // activity_type 1 and 0 build the same five-page order. Any other value
                        // opens on the Common page and leaves out the Activity page.
                        when (course.`activity_type`) {
                            1 -> {
                                list.add(ShareActivityCourseFragment.newInstance(course))
                                list.add(ShareLive1CourseFragment.newInstance(course, false))
                                list.add(ShareRecommendCourseFragment.newInstance(course, null))
                                list.add(ShareLive2CourseFragment.newInstance(course, false))
                                list.add(ShareCommonCourseFragment.newInstance(course))
                            }
                            0 -> {
                                list.add(ShareActivityCourseFragment.newInstance(course))
                                list.add(ShareLive1CourseFragment.newInstance(course, false))
                                list.add(ShareRecommendCourseFragment.newInstance(course, null))
                                list.add(ShareLive2CourseFragment.newInstance(course, false))
                                list.add(ShareCommonCourseFragment.newInstance(course))
                            }
                            else -> {
                                list.add(ShareCommonCourseFragment.newInstance(course))
                                list.add(ShareRecommendCourseFragment.newInstance(course, null))
                                list.add(ShareLive2CourseFragment.newInstance(course, false))
                                list.add(ShareLive1CourseFragment.newInstance(course, false))
                            }
                        }
                    }
                }
            }
        // createFragment hands back the instances built above instead of creating new ones, so
        // each position always maps to the same object in list.
        vp.adapter = object : FragmentStateAdapter(supportFragmentManager,lifecycle){
            override fun getItemCount(): Int {
                return list.size
            }

            override fun createFragment(position: Int): Fragment {
                return list[position]
            }
        }
        // Every page stays attached. The click handlers read the page on screen from the fragment
        // manager under the pager's tag, "f" and its position, because after a rotation the pager
        // shows the restored fragments and not the new instances in list.
        vp.offscreenPageLimit = list.size
        // Leaves a 20dp gap between neighbouring pages while swiping.
        vp.setPageTransformer(MarginPageTransformer(20f.dpToPx().toInt()))
        tvFriendCircle.setOnClickListener {
            // This cast assumes every page extends BaseShareFragment; a page type that doesn't
            // will throw when shared.
            val sharePage  = (supportFragmentManager.findFragmentByTag("f" + vp.currentItem) as BaseShareFragment)
            // The bitmap is taken from this view at its current laid-out width and height.
            val shareView = sharePage.getShareView()
            val course = sharePage.getCourse()
            val bitmap = createBitmapFromView(shareView, shareView.width, shareView.height)
            // Scene 1 matches the SDK's WXSceneTimeline constant, and 0 below matches
            // WXSceneSession.
            share(course,bitmap,1)
        }
        tvFriend.setOnClickListener {
            val sharePage  = (supportFragmentManager.findFragmentByTag("f" + vp.currentItem) as BaseShareFragment)
            val shareView = sharePage.getShareView()
            val course = sharePage.getCourse()
            val bitmap = createBitmapFromView(shareView, shareView.width, shareView.height)
            share(course,bitmap,0)
        }
    }

    private fun regToWx() {
        // The app id passed to createWXAPI must match the one registered next, or sendReq is
        // refused.
        api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID", true)
        api.registerApp("YOUR_WX_APP_ID")
        // Registers again whenever WeChat broadcasts its refresh action, keeping the app known to
        // it, until onDestroy unregisters the receiver.
        wxReceiver = object :BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                api.registerApp("YOUR_WX_APP_ID")
            }
        }
        registerReceiver(wxReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    /**
     * The receiver is unregistered before super.onDestroy. This relies on regToWx having
     * registered it during initData.
     */
    override fun onDestroy() {
        unregisterReceiver(wxReceiver)
        super.onDestroy()
    }

    /**
     * course is accepted but not used; only the bitmap and scene are forwarded.
     */
    private fun share(course: Course?, bmp:Bitmap, scene:Int){
        startShareByWx(bmp, scene)
    }

    /**
     * The full bitmap becomes the message's image and a 150x150 copy becomes its thumbnail,
     * encoded as PNG bytes. The message is then wrapped in a request and handed to api.
     */
    private fun startShareByWx(bmp: Bitmap,scene:Int) {
        /**
         * 首先将传进来的bitmap生成WXImageObject
         */
        val imgObj = WXImageObject(bmp)

        /**
         * 初始化一个 WXMediaMessage 对象
         */
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        /**
         * 设置缩略图
         */
        val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true)
        // The caller's bitmap is recycled here, so the caller must not draw or reuse it after
        // calling share.
        bmp.recycle()
        // needRecycle true frees the thumbnail once its PNG bytes exist, so no bitmap outlives
        // this call except what the SDK holds.
        msg.thumbData = bmpToByteArray(thumbBmp, true)

        /**
         * 构造一个Req
         *
         * @param transaction 唯一标识一个请求（可自定义）
         * @param message WXMediaMessage 对象
         * @param scene SendMessageToWX.Req.WXSceneSession是分享到好友会话，WXSceneTimeline是分享到朋友圈，WXSceneFavorite是收藏
         */
        val req = SendMessageToWX.Req()
        // Produces "img" followed by the current milliseconds, which tells requests apart when
        // they are at least a millisecond apart.
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = scene
        req.userOpenId = "YOUR_WX_APP_ID"
        api.sendReq(req)
    }

    /**
     * Alternative path through the UMeng share SDK. Scene 1 picks WEIXIN_CIRCLE and any other
     * value picks WEIXIN, and the thumbnail is built the same way as in startShareByWx.
     */
    private fun startShareByUM(bmp: Bitmap,scene:Int){
        val umWeb = UMImage(this,bmp)
        val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true)
        bmp.recycle()
        umWeb.setThumb(UMImage(this,thumbBmp))

        ShareAction(this)
            .setPlatform(if(scene==1)SHARE_MEDIA.WEIXIN_CIRCLE else SHARE_MEDIA.WEIXIN)
            .withText("hello")
            .withMedia(umWeb)
            .setCallback(object :UMShareListener{
                override fun onResult(platform: SHARE_MEDIA?) {

                }

                override fun onCancel(platform: SHARE_MEDIA?) {

                }

                // Shows the error message, or a fixed text when the throwable or its message is
                // null.
                override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                    ToastUtils.show(throwable?.message?:"未知")
                }

                override fun onStart(platform: SHARE_MEDIA?) {

                }

            })
            .share()
    }


    /**
     * Encodes to PNG, so the quality value of 100 has no effect and the thumbnail keeps full
     * detail. The bitmap is recycled only after compress has finished reading it.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }

        val result = output.toByteArray()
        try {
            // Closing a ByteArrayOutputStream has no effect, so the catch only logs.
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    private fun buildTransaction(type: String?): String {
        // A null type yields the bare millisecond count; otherwise the type is prefixed to it.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }
}
