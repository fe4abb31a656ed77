/*
 * Binds each User row with an avatar, a nickname, a count line with the lack number in dark red,
 * and a live HH:MM:SS countdown to the row's end_time. Each convert() builds a fresh
 * CountDownTimer for the row's view and stores it in downTimerMap, cancelling any timer that view
 * already had. cancelDownTimers() walks the same map to stop them all.
 */
package com.quaderix.zytC.adapter

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaderix.zytC.R
import com.quaderix.zytC.model.User
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.loadImage
import kotlinx.android.synthetic.main.item_course_detail_group.view.*

class CourseDetailGroupAdapter(layoutResId: Int = R.layout.item_course_detail_group) : BaseQuickAdapter<User, BaseViewHolder>(layoutResId){
    init {
        // Registers tvGo so its taps go to the adapter's child-click listener rather than the
        // item-click one.
        addChildClickViewIds(R.id.tvGo)
    }
    // Running countdowns keyed by the item view they update, so a recycled view drops its old timer
    private val downTimerMap = SparseArray<CountDownTimer>()

    /** Stops every running countdown; the screen calls this when it is destroyed. */
    fun cancelDownTimers() {
        for (i in 0 until downTimerMap.size()) downTimerMap.valueAt(i).cancel()
    }

    override fun convert(holder: BaseViewHolder, item: User) {
        with(holder.itemView){
            ivAvatar.loadImage(item.url)
            tvName.text = item.nickname
            val lack = item.lack
            val lackStr = context.getString(R.string.lack)
            val successStr = context.getString(R.string.group_sucess)
            val spannableString = SpannableString("${lackStr}${lack}${successStr}")
            val color = color(context, R.color.textColorRedDark)
            val foregroundColorSpan = ForegroundColorSpan(color)
            // The span starts right after lackStr and is as long as lack's digits: with lack = 12
            // it covers the two characters after lackStr, leaving both surrounding strings in the
            // default color.
            spannableString.setSpan(foregroundColorSpan, lackStr.length, lackStr.length + lack.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvCount.text = spannableString

            // end_time is in seconds, and multiplying by 1000 gives epoch milliseconds to compare
            // with currentTimeMillis; dif is zero or negative once that moment has passed.
            val millisInFuture = item.end_time * 1000
            val dif = millisInFuture - System.currentTimeMillis()
            // Keyed by the view's hashCode, so a rebind cancels the earlier timer first; otherwise
            // two timers would keep writing to the same tvTime.
            downTimerMap[this.hashCode()]?.cancel()
            // Ticks once per second; start() returns the timer itself, so the stored instance is
            // the running one.
            downTimerMap.put(this.hashCode(), object : CountDownTimer(dif, 1000) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division splits the remaining milliseconds: 3,725,000 gives hour 1,
                    // minute 2, second 5, shown as "01:02:05". Leftover milliseconds are dropped,
                    // so seconds round down, and hours are not capped, so 100 or more hours show
                    // three digits.
                    var hour = millisUntilFinished / (1000 * 60 * 60)
                    var minute = (millisUntilFinished - hour * (1000 * 60 * 60)) / (1000 * 60)
                    var second = (millisUntilFinished - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000
                    var hourStr = hour.toString()
                    // Pads only up to two digits, adding one leading zero to a single digit.
                    if (hourStr.length < 2) {
                        hourStr = "0${hourStr}"
                    }
                    var minuteStr = minute.toString()
                    if (minuteStr.length < 2) {
                        minuteStr = "0${minuteStr}"
                    }
                    var secondStr = second.toString()
                    if (secondStr.length < 2) {
                        secondStr = "0${secondStr}"
                    }
                    tvTime.text = "$hourStr:$minuteStr:$secondStr"
                }

                // Also reached at once for a group already ended, so a recycled view drops the
                // previous group's time.
                override fun onFinish() {
                    tvTime.text = "00:00:00"
                }
            }.start())
        }
    }
}
