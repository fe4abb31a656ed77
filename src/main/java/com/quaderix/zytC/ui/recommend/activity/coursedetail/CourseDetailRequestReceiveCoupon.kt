package com.quaderix.zytC.ui.recommend.activity.coursedetail

/**
 * 领取优惠劵
 */
internal suspend fun CourseDetailVM.requestReceiveCoupon(id: Int) {
    // Awaiting at once keeps the caller suspended until the coupon request completes.
    async { receiveCoupon(id) }.await()
}
