/*
 * Declares the app's HTTP API as a Retrofit interface whose suspend methods each map one server
 * endpoint to an ApiResult wrapper of the expected model. The companion object holds the server
 * hosts, the two language codes and the numeric ids callers pass in. It also derives the token and
 * language values that most methods use as parameter defaults. Kotlin evaluates those defaults on
 * every call, so a newly stored login token or a newly chosen app language reaches the very next
 * request without rebuilding the service. Paged lists share one convention: page starts at 1 and
 * limit defaults to 20.
 */
package com.quaderix.zytC.http

import com.quaderix.zytC.model.Activities
import com.quaderix.zytC.model.Agreement
import com.quaderix.zytC.model.Banner
import com.quaderix.zytC.model.CashRecord
import com.quaderix.zytC.model.Comment
import com.quaderix.zytC.model.ContactsPhone
import com.quaderix.zytC.model.Coupon
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.CourseCategory
import com.quaderix.zytC.model.CourseHourCategory
import com.quaderix.zytC.model.Fans
import com.quaderix.zytC.model.HomeRecommend
import com.quaderix.zytC.model.ListPage
import com.quaderix.zytC.model.Live
import com.quaderix.zytC.model.MsgCount
import com.quaderix.zytC.model.MsgInfo
import com.quaderix.zytC.model.Order
import com.quaderix.zytC.model.OrderInfo
import com.quaderix.zytC.model.PayResult
import com.quaderix.zytC.model.Question
import com.quaderix.zytC.model.SaleIncome
import com.quaderix.zytC.model.SaleIncomeRecord
import com.quaderix.zytC.model.Score
import com.quaderix.zytC.model.Sign
import com.quaderix.zytC.model.Study
import com.quaderix.zytC.model.Teacher
import com.quaderix.zytC.model.TeacherIncome
import com.quaderix.zytC.model.TeacherIncomeRecord
import com.quaderix.zytC.model.UploadImage
import com.quaderix.zytC.model.User
import com.quaderix.zytC.model.VideoAuth
import com.quaderix.zytC.model.Vip
import com.quaderix.zytC.model.VipIntro
import com.quaderix.zytC.model.WeChatLogin
import com.quaderix.zytC.pay.WXOrderData
import com.quaderix.zytC.util.getSpValue
import com.yariksoffice.lingver.Lingver

import java.util.ArrayList
import java.util.Locale

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    /**
     * The const values are fixed at compile time and copied into every place that uses them, so
     * switching BASE_URL takes effect only after a rebuild. The token and language getters, by
     * contrast, run again each time they are read.
     */
    companion object {

        /**
         * Pointing BASE_URL at TEST or TEST_1 switches every endpoint at once.
         */
        private const val ONLINE = "https://api.app.example"
        //正式服
        const val BASE_URL = ONLINE
        /**
         * This host and TEST_1 use plain http rather than https, so pointing BASE_URL at either
         * one only works if the app permits cleartext traffic.
         */
        private const val TEST = "http://test.app.example"
        private const val TEST_1 = "http://teacher.app.example"
        //中文
        const val LANG_HY = "zh-cn"
        //粤语
        const val LANG_ZY = "z-cn"

        /**
         * These three are distinct plain Ints, 0, 1 and 2. No parameter in this interface is typed
         * for them, so a caller can pass them wherever any Int is expected, and the compiler will
         * not catch a mix-up.
         */
        const val PHONE_CODE_LOGIN = 0
        const val PHONE_CODE_TEACHER = 1
        const val PHONE_CODE_BIND = 2
        /**
         * Each of these ids is sent unchanged as the id query of agreement(). The server tells the
         * documents apart only by this number, so two constants sharing a value would fetch the
         * same document.
         */
        const val AGREEMENT_TEACHER = 1
        const val AGREEMENT_ORGANIZATION = 2
        const val AGREEMENT_SCORE = 3
        const val AGREEMENT_ABOUT = 4
        const val AGREEMENT_SERVICE = 5
        /**
         * As a worked example, agreement(AGREEMENT_PRIVACY) requests /api/v1/common/protocol with
         * id=6, followed by the current lang code.
         */
        const val AGREEMENT_PRIVACY = 6
        const val AGREEMENT_BUY = 7
        /**
         * The ids run from 1 through 8 with no gaps and no repeats. Keeping every value unique is
         * what keeps each constant tied to its own document.
         */
        const val AGREEMENT_CASH = 8

        /**
         * This getter reads from storage on every access and caches nothing, so a token saved at
         * login is picked up by the next call that relies on the default. It always returns a
         * non-null String, which means Retrofit adds the token header to every such request. The
         * methods spell out ApiService.token as their default because their own parameter is also
         * named token. Inside a parameter list, a bare token would refer to that parameter itself
         * rather than to this getter.
         */
        val token: String
            get() {
                // The value under "sp_key_token" must be a String. Any other stored type makes this
                // throw ClassCastException on every request that uses the default token. With no
                // stored token, the supplied default is what comes back.
                return getSpValue(key = "sp_key_token", default = "")
            }

        /**
         * This getter maps the app's current language onto one of exactly two server codes, and
         * nothing else can come out of it. Because it is computed per access, switching language
         * in the app changes the lang query on the next request.
         */
        val language: String
            get() {
                // The comparison looks only at the language code, and
                // Locale.SIMPLIFIED_CHINESE.language is "zh", so any Chinese locale matches
                // whatever its country. For example, zh_CN and zh_HK both yield LANG_HY. Lingver
                // must already be initialised here, because every call that relies on the default
                // lang reaches Lingver.getInstance().
                return if (Lingver.getInstance().getLanguage().equals(Locale.SIMPLIFIED_CHINESE.language)) {
                    // If Lingver reports "zh", this branch runs and "zh-cn" is sent.
                    LANG_HY
                } else {
                    // Every other language reported by Lingver falls through to this branch. That
                    // includes English or any future addition, for example "en", and in each case
                    // "z-cn" is sent. There is no third code and no way for the value to be null.
                    LANG_ZY
                }
            }
    }

    /**首页初始化*/
    @GET("/api/v1/index/init")
    suspend fun homeRecommend(@Query("lang")lang:String=language):ApiResult<HomeRecommend>

    /**验证码登录*/
    @FormUrlEncoded
    @POST("/api/v1/login/code")
    suspend fun loginByCode(
        @Field("mobile") mobile:String,
        @Field("captcha") captcha:String,
        @Query("lang")lang:String=language):ApiResult<String>

    /**一键登录*/
    @FormUrlEncoded
    @POST("/api/v1/login/mobile")
    suspend fun oneKeyLogin(
        @Field("code") code:String,
        @Query("lang")lang:String=language):ApiResult<String>

    /**获取手机验证码*/
    @GET("/api/v1/common/code/secret")
    suspend fun getPhoneCode(
        @Query("secret") secret:String,
        @Query("lang")lang:String=language):ApiResult<Any?>

    /**微信登录*/
    @GET("/api/v1/login/wechat")
    suspend fun weChatLogin(
        @Header("token") token:String = ApiService.token,
        @Query("code")code:String,
        @Query("lang")lang:String=language):ApiResult<WeChatLogin>

    /**微信绑定手机*/
    @FormUrlEncoded
    @POST("/api/v1/user/bind/wechat")
    suspend fun weChatBindPhone(
        @Field("code")code:String,
        @Field("mobile")mobile:String?=null,
        @Field("token")token:String?=null,
        @Query("lang")lang:String=language):ApiResult<String>

    /**获取分类推荐*/
    @GET("/api/v1/cate/list")
    suspend fun homeCategory(
        @Query("pid") pid:Int=0,
        @Query("lang")lang:String=language):ApiResult<List<CourseCategory>?>

    /**Banner列表*/
    @GET("/api/v1/banner/list")
    suspend fun categoryBanner(
        @Query("cate") cate:Int,
        @Query("lang")lang:String=language):ApiResult<List<Banner>?>

    /**获取分类推荐*/
    @GET("/api/v1/course/recommend")
    suspend fun categoryRecommend(
        @Query("cate") cate:Int,
        @Query("lang")lang:String=language):ApiResult<List<CourseCategory>?>

    /**分类课程列表*/
    @GET("/api/v1/course/list")
    suspend fun categoryCourseList(
        @Query("cate")cate:Int,
        @Query("page")page:Int=1,
        @Query("limit")limit:Int=20,
        @Query("lang")lang:String=language):ApiResult<ListPage<Course>?>

    /**课程详情*/
    @GET("/api/v1/course/info")
    suspend fun courseDetail(
        @Query("id")id:Int,
        @Header("token")token:String = ApiService.token,
        @Query("lang")lang:String=language):ApiResult<Course?>

    /**课程评论列表*/
    @GET("/api/v1/course/comment/list")
    suspend fun courseCommentList(
        @Query("course")id:Int,
        @Query("page")page:Int=1,
        @Query("limit")limit:Int=20,
        @Query("lang")lang:String=language):ApiResult<ListPage<Comment>?>

    /**老师主页*/
    @GET("/api/v1/user/home")
    suspend fun getTeacherInfo(
        @Query("id")id:Int,
        @Header("token")token:String = ApiService.token,
        @Query("lang")lang:String=language):ApiResult<Teacher?>

    /**老师主页*/
    @GET("/api/v1/user/home/list")
    suspend fun getTeacherCourse(
        @Query("cate") cate:Int,
        @Query("user_id") user_id:Int,
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang")lang:String=language):ApiResult<ListPage<Course>?>

    /**老师注册*/
    @FormUrlEncoded
    @POST("/api/v1/user/teacher")
    suspend fun toBeTeacher(
        @Header("token") token:String = ApiService.token,
        @Field("code") code:String,
        @Field("mobile") mobile:String,
        @Field("card") card:String,
        @Field("real_name") real_name:String,
        @Query("lang")lang:String=language):ApiResult<Any?>

    /**课时列表*/
    @GET("/api/v1/course/self/list")
    suspend fun courseHour(
        @Query("course")id:Int,
        @Header("token")token:String = ApiService.token,
        @Query("lang")lang:String=language):ApiResult<ArrayList<CourseHourCategory>?>

    /**课程播放量添加*/
    @GET("/api/v1/course/clicks")
    suspend fun addClicks(
        @Query("id")id:Int):ApiResult<Any?>

    /**直播详情*/
    @GET("/api/v1/live/info")
    suspend fun liveDetail(
        @Query("id")id:Int,
        @Header("token")token:String = ApiService.token,
        @Query("lang")lang:String=language):ApiResult<Course?>

    /**课程订单详情*/
    @GET("/api/v1/order/buy/init")
    suspend fun orderInfo(
        @Header("token") token:String = ApiService.token,
        @Query("course_id") course_id:Int,
        @Query("group") group:Int?=null,
        @Query("lang")lang:String=language):ApiResult<OrderInfo?>

    /**课程收藏*/
    @GET("/api/v1/course/favorites")
    suspend fun courseCollection(
        @Header("token") token:String = ApiService.token,
        @Query("course") course_id:Int,
        @Query("lang")lang:String=language):ApiResult<Any?>

    /**取消课程收藏*/
    @GET("/api/v1/course/favorites/cancel")
    suspend fun courseCancelCollection(
        @Header("token") token:String = ApiService.token,
        @Query("course_id") course_id:Int,
        @Query("lang")lang:String=language):ApiResult<Any?>

    /**订阅老师*/
    @GET("/api/v1/user/subscription")
    suspend fun courseSubscribe(
        @Header("token") token:String = ApiService.token,
        @Query("teacher") teacher_id:Int,
        @Query("lang")lang:String=language):ApiResult<Any?>

    /**获取订阅推送列表*/
    @GET("/api/v1/sub/list")
    suspend fun getSubscriberList(
        @Header("token") token:String = ApiService.token,
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang:String=language):ApiResult<ListPage<Course>?>

    /**获取我的订阅*/
    @GET("/api/v1/user/subscription/list")
    suspend fun getAttentionList(
        @Header("token") token:String = ApiService.token,
        @Query("lang") lang:String=language):ApiResult<List<User>?>

    /**获取老师精选列表*/
    @GET("/api/v1/course/featured")
    suspend fun getChoicenessList(
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<Course>?>

    /**我的收藏*/
    @GET("/api/v1/user/favorites")
    suspend fun getCollectionList(
        @Header("token") token:String = ApiService.token,
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<Course>?>

    /**免费课程列表*/
    @GET("/api/v1/course/list")
    suspend fun getFreeList(
        @Query("type") type:String="free",
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<Course>?>

    /*订阅页Banner*/
    @GET("/api/v1/sub/banner")
    suspend fun getSubscribeBanner(
        @Header("token") token:String = ApiService.token,
        @Query("lang") lang: String = ApiService.language):ApiResult<List<Banner>?>

    /**取消订阅*/
    @GET("/api/v1/user/subscription/del")
    suspend fun cancelAttention(
        @Header("token") token:String = ApiService.token,
        @Query("id")id:Int?=null,
        @Query("lang")lang:String=language):ApiResult<Any?>

    /**获取老师收益页面*/
    @GET("/api/v1/income/init")
    suspend fun teacherIncome(
        @Header("token") token:String = ApiService.token,
        @Query("lang") lang: String = ApiService.language):ApiResult<TeacherIncome?>

    /**老师收益记录*/
    @GET("/api/v1/income/list")
    suspend fun teacherIncomeRecord(
        @Header("token") token:String = ApiService.token,
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<TeacherIncomeRecord>?>

    /**获取销售收益*/
    @GET("/api/v1/dist/init")
    suspend fun getSaleIncome(
        @Header("token") token:String = ApiService.token,
        @Query("lang") lang:String=language):ApiResult<SaleIncome?>

    /**销售收益明细*/
    @GET("/api/v1/dist/list")
    suspend fun getSaleIncomeRecord(
        @Header("token") token:String = ApiService.token,
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<SaleIncomeRecord>?>

    /*提现申请*/
    @POST("/api/v1/dist/withdraw")
    @FormUrlEncoded
    suspend fun cashApply(
        @Header("token") token:String = ApiService.token,
        @Field("money") money:String,
        @Field("user_account") account:String,
        @Field("account_type") type:Int,
        @Field("user_name") name:String,
        @Query("lang")lang:String=language):ApiResult<Any?>

    /*提现明细*/
    @GET("/api/v1/dist/withdraw/list")
    suspend fun getCashRecord(
        @Header("token") token:String = ApiService.token,
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<CashRecord>?>

    /**获取提现余额*/
    @GET("/api/v1/dist/balance")
    suspend fun getBalance(
        @Header("token") token:String = ApiService.token,
        @Query("lang") lang:String=language):ApiResult<Double?>

    /**视频播放凭证*/
    @GET("/api/v1/video/auth")
    suspend fun videoAuth():ApiResult<VideoAuth>


    /**获取用户信息*/
    @GET("/api/v1/user/info")
    suspend fun getUserInfo(
        @Header("token") token:String = ApiService.token,
        @Query("lang") lang:String=language):ApiResult<User?>

    /**用户消息列表*/
    @GET("/api/v1/user/news.html")
    suspend fun msgList(
        @Header("token") token:String = ApiService.token,
        @Query("type") type:Int,
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<MsgInfo>?>


    /**修改用户信息*/
    @FormUrlEncoded
    @POST("/api/v1/user/info/edit")
    suspend fun updateUserInfo(
        @Header("token") token:String = ApiService.token,
        @Field("img_id") imgId:Int?=null,
        @Field("nickname") nickname:String="",
        @Query("lang")lang:String=language):ApiResult<String?>

    /**消息全部已读*/
    @GET("/api/v1/user/news/read.html")
    suspend fun readAllMsg(
        @Header("token") token:String = ApiService.token,
        @Query("lang")lang:String=language):ApiResult<Any?>

    /**帮助*/
    @GET("/api/v1/user/help")
    suspend fun getHelpInfo(
        @Header("token") token:String = ApiService.token,
        @Query("lang")lang:String=language):ApiResult<List<Question?>?>

    /**用户协议查看*/
    @GET("/api/v1/common/protocol")
    suspend fun agreement(@Query("id")id:Int,
                          @Query("lang")lang:String=language):ApiResult<Agreement?>


    /**联系电话*/
    @GET("/api/v1/common/options")
    suspend fun contactsPhone():ApiResult<ContactsPhone?>

    /**参加直播*/
    @GET("/api/v1/live/room")
    suspend fun enterLive(
        @Header("token") token:String = ApiService.token,
        @Query("id") id:Int,
        @Query("password") password:String,
        @Query("lang")lang:String=language):ApiResult<Live?>

    /**微信支付*/
    @FormUrlEncoded
    @POST("/api/v1/pay/wechat")
    suspend fun weChatPay(
        @Header("token") token:String = ApiService.token,
        @Field("course")course:Int,
        @Field("coupon")coupon:Int?=null,
        @Field("integral")integral:Int?=null,
        @Field("is_group")is_group:Int?=null,
        @Field("group")group:Int?=null,
        @Query("lang")lang:String=language):ApiResult<WXOrderData?>

    /**积分详情*/
    @GET("/api/v1/user/integral/log")
    suspend fun scoreDetail(
        @Header("token") token:String = ApiService.token,
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<Score>?>

    /**准备支付*/
    @FormUrlEncoded
    @POST("/api/v1/pay/init")
    suspend fun pay(
        @Header("token") token:String = ApiService.token,
        @Field("type") type:Int,
        @Field("course") course:Int,
        @Field("coupon") coupon:Int?=null,
        @Field("integral") integral:Int?=null,
        @Field("is_group") is_group:Int?=null,
        @Field("group") group:Int?=null,
        @Query("lang") lang: String = ApiService.language):ApiResult<String?>

    /**支付结果*/
    @GET("/api/v1/order/is/buy")
    suspend fun payResult(
        @Header("token") token:String = ApiService.token,
        @Query("user_id") user_id:Int,
        @Query("course_id") course_id:Int,
        @Query("lang") lang: String = ApiService.language):ApiResult<PayResult?>

    /**活动*/
    @GET("/api/v1/course/activity/init")
    suspend fun getActivities(
        @Query("lang") lang: String = ApiService.language):ApiResult<Activities?>

    /**视频搜索*/
    @GET("/api/v1/search/course")
    suspend fun getSearchResult(
        @Query("keyword") key:String="",
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<Course>?>

    /**热门搜索*/
    @GET("/api/v1/search/hot")
    suspend fun getHotSearch(
        @Query("lang") lang: String = ApiService.language):ApiResult<List<String>?>

    /**积分观看*/
    @GET("/api/v1/user/integral/watch")
    suspend fun getScore(
        @Header("token") token:String = ApiService.token,
        @Query("type") type:Int,
        @Query("lang") lang: String = ApiService.language):ApiResult<Double?>


    /**预约直播*/
    @GET("/api/v1/live/remind")
    suspend fun liveRemind(
        @Header("token") token:String = ApiService.token,
        @Query("live") liveId:Int,
        @Query("lang") lang: String = ApiService.language):ApiResult<Any?>

    /**获取优惠券列表*/
    @GET("/api/v1/user/coupons")
    suspend fun getCouponsList(
        @Header("token") token:String = ApiService.token,
        @Query("lang") lang: String = ApiService.language):ApiResult<List<Coupon>?>

    /**订单列表*/
    @GET("/api/v1/order/list")
    suspend fun getOrderList(
        @Header("token") token:String = ApiService.token,
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<Order>?>

    /**领取优惠券*/
    @GET("/api/v1/coupons/receive")
    suspend fun receiveCoupon(
        @Header("token") token:String = ApiService.token,
        @Query("id") id:Int,
        @Query("lang") lang: String = ApiService.language):ApiResult<Any?>


    /**获取打卡状态*/
    @GET("/api/v1/user/sign")
    suspend fun sign(
        @Header("token") token:String = ApiService.token,
        @Query("lang") lang: String = ApiService.language):ApiResult<Sign?>

    /**获取学习详情*/
    @GET("/api/v1/user/study/init")
    suspend fun study(
        @Header("token") token:String = ApiService.token,
        @Query("lang") lang: String = ApiService.language):ApiResult<Study?>

    /**获取我的直播课*/
    @GET("/api/v1/live/list")
    suspend fun liveList(
        @Header("token") token:String = ApiService.token,
        @Query("page") page:Int = 1,
        @Query("limit") limit:Int = 20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<Course>?>

    /**修改手机号*/
    @FormUrlEncoded
    @POST("/api/v1/user/edit/code")
    suspend fun modifyPhone(
        @Header("token") token:String = ApiService.token,
        @Field("code") code:String,
        @Field("mobile") mobile:String?=null,
        @Field("token") modifyToken:String?=null,
        @Query("lang") lang: String = ApiService.language):ApiResult<String?>

    /**用户粉丝*/
    @GET("/api/v1/user/fans/list")
    suspend fun fansList(
        @Header("token") token:String = ApiService.token,
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<Fans>?>

    /**修改手机号获取验证码*/
    @GET("/api/v1/user/edit/code")
    suspend fun getModifyPhoneCode(
        @Header("token") token:String = ApiService.token,
        @Query("mobile") mobile:String?=null,
        @Query("lang") lang: String = ApiService.language):ApiResult<Any?>

    /**未读信息*/
    @GET("/api/v1/user/news/num")
    suspend fun msgCount(
        @Header("token") token:String = ApiService.token,
        @Query("lang") lang: String = ApiService.language):ApiResult<MsgCount?>

    /**二维码登录*/
    @GET
    suspend fun qrLogin(
        @Url url:String,
        @Header("token") token:String = ApiService.token,
        @Query("lang") lang: String = ApiService.language):ApiResult<Any?>

    /**二维码课程详情*/
    @GET
    suspend fun qrCourseDetail(
        @Url url:String,
        @Query("lang") lang: String = ApiService.language):ApiResult<Course?>

    /**微信解绑*/
    @GET("api/v1/user/unbund/wechat")
    suspend fun unbindWechat(
        @Header("token") token:String = ApiService.token):ApiResult<Any?>

    /**解绑*/
    @GET("api/v1/user/unbund")
    suspend fun unbundAcount(
        @Header("token") token:String = ApiService.token):ApiResult<Any?>

    /**课程评论*/
    @FormUrlEncoded
    @POST("/api/v1/course/comment")
    suspend fun comment(
        @Header("token") token:String = ApiService.token,
        @Field("course_id") course_id:Int,
        @Field("score") score:Int,
        @Field("comment") comment:String,
        @Query("lang") lang: String = ApiService.language):ApiResult<Any?>

    /*上传图片*/
    @Multipart
    @POST("/api/v1/common/upload/img")
    suspend fun uploadImg(
        @Header("token") token:String = ApiService.token,
        @Part part: MultipartBody.Part?=null,
        @Query("lang") lang: String = ApiService.language):ApiResult<UploadImage?>

    /*老师vip介绍*/
    @GET("/api/v1/user/vip")
    suspend fun vipIntro(
        @Query("teacher_id") teacher_id:Int,
        @Query("lang") lang: String = ApiService.language):ApiResult<VipIntro?>

    /*微信vip支付*/
    @FormUrlEncoded
    @POST("/api/v1/pay/vip/wechat")
    suspend fun vipWeChatPay(
        @Header("token") token:String = ApiService.token,
        @Field("teacher_id")teacher_id:Int,
        @Query("lang") lang: String = ApiService.language):ApiResult<WXOrderData?>

    /*vip支付*/
    @FormUrlEncoded
    @POST("/api/v1/pay/vip")
    suspend fun vipPay(
        @Header("token") token:String = ApiService.token,
        @Field("type")type:Int=1,
        @Field("teacher_id")teacher_id:Int,
        @Query("lang") lang: String = ApiService.language):ApiResult<String?>

    /*vip列表*/
    @GET("/api/v1/user/vip/list")
    suspend fun vipList(
        @Header("token") token:String = ApiService.token,
        @Query("page") page:Int=1,
        @Query("limit") limit:Int=20,
        @Query("lang") lang: String = ApiService.language):ApiResult<ListPage<Vip>?>
}
