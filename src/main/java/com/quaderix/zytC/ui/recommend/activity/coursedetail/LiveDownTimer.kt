/*
 * Counts down to a live broadcast on the course detail screen. Like the activity countdown, each
 * tick splits the remaining milliseconds into days, hours, minutes and seconds. It builds a line
 * of the form day count, day word, hours, hour word, minutes, minute word, seconds, second word,
 * using localized unit words. The four numbers are enlarged 2.17 times with RelativeSizeSpan,
 * while the unit words keep normal size. The result goes into the activity's tvLiveTime view.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import com.quaderix.zytC.R
import com.quaderix.zytC.iconfontTextView.MyFontTextView

class LiveDownTimer(
    private val activity: CourseDetailActivity,
    private val time: Long,
    millisInFuture: Long,
    countDownInterval: Long
) :
    CountDownTimer(
        millisInFuture,
        countDownInterval
    ) {
    override fun onFinish() {

    }

    /**
     * For example, 3,723,000 ms is 0 days and 1 hour (3,600,000), leaving 123,000. That is 2
     * minutes (120,000), leaving 3 seconds, which renders as 0, 01, 02 and 03 with their unit
     * words.
     */
    override fun onTick(leftTime: Long) {
        val leftDay: Long = leftTime / (1000 * 60 * 60 * 24)
        val leftHour: Long = (leftTime - leftDay * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
        val leftMinute: Long =
            (leftTime - leftDay * (1000 * 60 * 60 * 24) - leftHour * (1000 * 60 * 60)) / (1000 * 60)
        val leftSecond: Long =
            (leftTime - leftDay * (1000 * 60 * 60 * 24) - leftHour * (1000 * 60 * 60) - leftMinute * (1000 * 60)) / 1000
        // The day count is unpadded, so every later offset shifts with its digit count. Hours,
        // minutes and seconds are padded to two digits.
        var day = leftDay.toString()
        var hour = leftHour.toString()
        if (hour.length < 2) {
            hour = "0$hour"
        }
        var minute = leftMinute.toString()
        if (minute.length < 2) {
            minute = "0$minute"
        }
        var second = leftSecond.toString()
        if (second.length < 2) {
            second = "0$second"
        }


        // 直播距离开播时间
        val downTimeString = day + activity.getString(R.string.day) + hour + activity.getString(
            R.string.hour
        ) + minute + activity.getString(R.string.minute) + second + activity.getString(R.string.second)
        activity.findViewById<MyFontTextView>(R.id.tvLiveTime).run {
            val spannableString =
                SpannableString(downTimeString)

            // There is no prefix here, so the day number starts at index 0.
            spannableString.setSpan(
                RelativeSizeSpan(2.17f),
                0,
                day.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Each number span starts right after the preceding unit word and ends before its own.
            spannableString.setSpan(
                RelativeSizeSpan(2.17f),
                (day + activity.getString(R.string.day)).length,
                (day + activity.getString(R.string.day) + hour).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableString.setSpan(
                RelativeSizeSpan(2.17f),
                (day + activity.getString(R.string.day) + hour + activity.getString(
                    R.string.hour
                )).length,
                (day + activity.getString(R.string.day) + hour + activity.getString(R.string.hour) + minute).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                RelativeSizeSpan(2.17f),
                (day + activity.getString(R.string.day) + hour + activity.getString(R.string.hour) + minute + activity.getString(
                    R.string.minute
                )).length,
                (day + activity.getString(R.string.day) + hour + activity.getString(R.string.hour) + minute + activity.getString(
                    R.string.minute
                ) + second).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Replaces the text drawn by the previous tick.
            text = spannableString
        }
    }

}
