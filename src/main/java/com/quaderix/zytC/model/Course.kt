/*
 * A serializable course record carrying pricing, promotion, distribution and live-session fields,
 * with nested lists of users, coupons and related courses. Its MultiItemEntity implementation lets
 * a multi-type list adapter choose each card's layout from itemType, which is derived from
 * activity_type.
 */
package com.quaderix.zytC.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * Every parameter except desc and teacher_url has a default, so those two must always be passed.
 * Java serialization succeeds only if each non-null nested object and list element is itself
 * Serializable.
 */
data class Course(var id: Int = 0,
                  var name: String = "",
                  var is_recommend: Int = 0,
                  var url: String = "",
                  var nickname: String = "",
                  var clicks: Int = 0,
                  var is_free: Int = 0,
                  var price: Double = 0.0,
                  var type: Int = TYPE_GROUP,
                  var dist: Int = 1,
                  var dist_money: Double? = null,
                  var activity_type: Int? = TYPE_COMMON,
                  var activity_end_time: Long = 0,
                  var dist_num: Int = 0,
                  var dist_user: List<User> = emptyList(),
                  var live_online: Int = 0,
                  var real_price: Double? = null,
                  var create_time: String = "",
                  var u_id: Int = 0,
                  var mech_name: String = "",
                  var mech_img: String = "",
                  var mech_desc: String = "",
                  var count: Int = 0,
                  var desc: String,
                  var teacher_url: String,
                  var teacher_id: Int = 0,
                  var category: Int = 0,
                  var integral: Double = 0.0,
                  var buy_type: Int = 0,
                  var subtitle: String = "",
                  var item_count: Int = 0,
                  var score: Double = 0.0,
                  var favorites: Int = 0,
                  var subscription: Int = 0,
                  var coupons_receive: Int = 0,
                  var down_file: DownloadFile? = null,
                  var coupons: List<Coupon> = emptyList(),
                  var like: List<Course> = emptyList(),
                  var start_time: Long? = null,
                  var end_time: Long? = null,
                  var is_start: Int? = null,
                  var is_remind: Int? = null,
                  var live_info: Live? = null,
                  var item_free: Int = 0,
                  var share: Share? = null,
                  var c_id: Int = 0,
                  var is_live: Int = 0,
                  var is_password: Int = 0) : Serializable,
    MultiItemEntity {
    // A null activity_type falls back to TYPE_COMMON. For example, activity_type 0 gives item type
    // 0 (TYPE_TIME), and null gives -1, so an adapter needs a layout registered for every value
    // this can return.
    override val itemType: Int get() {
        return activity_type ?: TYPE_COMMON
    }


    companion object {
        const val LIVE_STATUS_NOT_START = 0//未开始
        const val LIVE_STATUS_IN_LIVE = 1//直播中
        const val LIVE_STATUS_LIVE_END = 2//直播结束
        /**
         * The TYPE_* codes serve both as the type default (TYPE_GROUP) and as activity_type
         * values, so changing one affects both fields.
         */
        const val TYPE_TIME = 0// 限时抢购
        const val TYPE_GROUP = 1// 分组拼团
        const val TYPE_COMMON = -1// 正常卡片
    }
}
