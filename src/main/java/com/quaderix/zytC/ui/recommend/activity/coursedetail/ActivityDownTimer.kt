/*
 * Drives a live countdown on the course detail screen. Each tick splits the remaining milliseconds
 * into days, hours, minutes and seconds, and builds a line of the form prefix, day count, day
 * word, hh:mm:ss. It writes that line into the activity's tvEndTime view as a SpannableString. The
 * prefix is drawn in the red-dark color and the day part in black. Hours, minutes and seconds each
 * get a RoundBackgroundColorSpan. Every span offset is found by concatenating the same pieces
 * again and taking the length.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import android.graphics.Color
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.quaderix.zytC.R
import com.quaderix.zytC.custom.RoundBackgroundColorSpan
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.util.color
import com.yariksoffice.lingver.Lingver
import java.util.Locale

/**
 * The activity supplies strings, colors and the target view. millisInFuture and countDownInterval
 * go unchanged to CountDownTimer, which then calls onTick every countDownInterval until
 * millisInFuture has passed.
 */
class ActivityDownTimer(
    private val activity: CourseDetailActivity,
    private val time: Long,
    millisInFuture: Long,
    countDownInterval: Long
) :
    CountDownTimer(
        millisInFuture,
        countDownInterval
    ) {
    /**
     * Does nothing, so the view keeps whatever the last tick drew.
     */
    override fun onFinish() {

    }

    /**
     * leftTime is the number of milliseconds still left before the timer finishes.
     */
    override fun onTick(leftTime: Long) {
        // Each unit takes what the larger units leave over. For example, 90,061,000 ms is 1 day
        // (86,400,000), leaving 3,661,000. That gives 1 hour (3,600,000), leaving 61,000, which
        // gives 1 minute and then 1 second.
        val leftDay: Long = leftTime / (1000 * 60 * 60 * 24)
        val leftHour: Long = (leftTime - leftDay * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
        val leftMinute: Long =
            (leftTime - leftDay * (1000 * 60 * 60 * 24) - leftHour * (1000 * 60 * 60)) / (1000 * 60)
        val leftSecond: Long =
            (leftTime - leftDay * (1000 * 60 * 60 * 24) - leftHour * (1000 * 60 * 60) - leftMinute * (1000 * 60)) / 1000
        // The day count is never padded, so its width varies. Hours stay below 24 and minutes and
        // seconds below 60, so padding one digit with "0" makes them exactly two wide, as in 5
        // becoming "05".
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
        // The localized prefix starts the line, and its length marks where the first span ends.
        val downTimeString = activity.getString(R.string.down_time_left_)
        val timeText = // 藏语时“天”放在数字前面
            if (Lingver.getInstance().getLanguage() == Locale("bo").language) {
                downTimeString + activity.getString(R.string.day) + day + hour + ":" + minute + ":" + second
            } else {
                downTimeString + day + activity.getString(R.string.day) + hour + ":" + minute + ":" + second
            }
        // All spans use half-open [start, end) indices into timeText.
        activity.findViewById<MyFontTextView>(R.id.tvEndTime).run {
            val spannableString =
                SpannableString(timeText)

            spannableString.setSpan(
                ForegroundColorSpan(color(activity, R.color.textColorRedDark)),
                0,
                downTimeString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Covers the day count together with the day word.
            spannableString.setSpan(
                ForegroundColorSpan(color(activity, R.color.textColorBlackAll)),
                downTimeString.length,
                (downTimeString + day + activity.getString(R.string.day)).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // The box covers only the two hour digits, so the following colon stays unboxed.
            spannableString.setSpan(
                RoundBackgroundColorSpan(
                    color(
                        activity,
                        R.color.textColorRedDark
                    ),
                    Color.WHITE
                ),
                (downTimeString + day + activity.getString(R.string.day)).length,
                (downTimeString + day + activity.getString(R.string.day) + hour).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Starts after the colon, so only the two minute digits are boxed.
            spannableString.setSpan(
                RoundBackgroundColorSpan(
                    color(
                        activity,
                        R.color.textColorRedDark
                    ),
                    Color.WHITE
                ),
                (downTimeString + day + activity.getString(R.string.day) + hour + ":").length,
                (downTimeString + day + activity.getString(R.string.day) + hour + ":" + minute).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The seconds box runs to the end of timeText, which is the last digit.
            spannableString.setSpan(
                RoundBackgroundColorSpan(
                    color(
                        activity,
                        R.color.textColorRedDark
                    ),
                    Color.WHITE
                ),
                (downTimeString + day + activity.getString(R.string.day) + hour + ":" + minute + ":").length,
                timeText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Replaces the text drawn by the previous tick.
            text = spannableString
        }
    }

}
