/*
 * Binds limited-time Course items into rows showing a cover, a name, a struck-through original
 * price, an enlarged current price and a live countdown to the activity's end. Each row view owns
 * at most one CountDownTimer, stored in downTimerMap under that view's hash code. Rebinding a
 * recycled view therefore cancels its old timer before a new one starts. The timers rewrite tvTime
 * once a second until they run out or cancelDownTimers stops them, and the owning screen has to
 * make that call.
 */
package com.quaderix.zytC.adapter

import android.graphics.Color
import android.graphics.Paint
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.custom.RoundBackgroundColorSpan
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.loadImage

/**
 *  限时活动适配器
 */
class ActivitiesLimitItemAdapter : BaseQuickAdapter<Course, BaseViewHolder>(
    R.layout.item_activities_limit
) {
    /**
     * The key is the row view's hashCode() rather than the adapter position, so a timer belongs to
     * the recycled view and not to a data item.
     */
    private val downTimerMap = SparseArray<CountDownTimer>()

    /** Stops every running countdown; the screen calls this when it is destroyed. */
    fun cancelDownTimers() {
        for (i in 0 until downTimerMap.size()) downTimerMap.valueAt(i).cancel()
    }

    override fun convert(holder: BaseViewHolder, item: Course) {
        with(holder.itemView) {
            // Subtracting the header rows turns the holder position into an index into data; it is
            // used only to hide the divider on the last item.
            val position = holder.absoluteAdapterPosition - headerLayoutCount
            val tvType = findViewById<MyFontTextView>(R.id.tvType)
            // INVISIBLE hides the type label but keeps its space in the layout.
            tvType.visibility = View.INVISIBLE
            val line = findViewById<View>(R.id.line)
            line.visibility = if (position == data.size - 1) View.GONE else View.VISIBLE
            val ivCover = findViewById<RoundedImageView>(R.id.iv)
            ivCover.loadImage(item.url)
            // Type 1 selects the video play icon, and any other value selects the audio icon.
            val isVideo = item.type == 1
            val ivPlay = findViewById<ImageView>(R.id.ivPlay)
            ivPlay.setImageResource(if (isVideo)
                R.mipmap.ic_recommend_home_list_play
            else
                R.mipmap.ic_list_item_audio)
            val tvDesc = findViewById<MyFontTextView>(R.id.tvDesc)
            tvDesc.text = item.name
            val oldPrice = buildString {
                append(context.getString(R.string.rmb))
                append(BigDecimalUtils.decimalFormatMoney("${item.price}"))
            }
            with(findViewById<MyFontTextView>(R.id.tvOriginalPrice)) {
                val paint = paint
                // Assigning the flags replaces the paint's whole flag set with strike-through
                // alone, so the original price is drawn crossed out.
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                val s = SpannableString(oldPrice)
                // The span starts at index 1, so the first character of the rmb string keeps its
                // normal size. It ends at the decimal point, or at the text's end if there is
                // none; for a one-character prefix and 12.50, indices 1 to 3 enlarge just 12.
                s.setSpan(
                    RelativeSizeSpan(1.2f),
                    1, if (oldPrice.indexOf(".") == -1) s.length else oldPrice.indexOf("."),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                text = s
            }

            val newPrice = buildString {
                append(context.getString(R.string.rmb))
                // A null real_price is formatted as 0.00 instead of being skipped.
                append(BigDecimalUtils.decimalFormatMoney(item.real_price?.toString() ?: "0.00"))
            }
            val tvPrice = findViewById<MyFontTextView>(R.id.tvPrice)
            // The same integer-part enlargement as the original price is applied here, at 1.4
            // times.
            with(SpannableString(newPrice)) {
                setSpan(
                    RelativeSizeSpan(1.4f),
                    1, if (newPrice.indexOf(".") == -1) length else newPrice.indexOf("."),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                tvPrice.text = this
            }

            val now = System.currentTimeMillis()
            // activity_end_time is multiplied by 1000 to match the millisecond clock, and a
            // positive result is the time still left.
            val timeDiff = item.activity_end_time * 1000 - now
            if (timeDiff > 0) {
                // The timer this view ran for an earlier item is cancelled before the new one
                // replaces it in the map; otherwise both would write to the same tvTime.
                downTimerMap.get(hashCode())?.cancel()
                // The countdown runs for timeDiff with one-second ticks, and start() returns the
                // timer itself, so it is stored directly.
                downTimerMap.put(hashCode(), object : CountDownTimer(timeDiff, 1000) {
                    // Nothing happens at zero, so tvTime keeps the text of the last tick.
                    override fun onFinish() {}
                    override fun onTick(diff: Long) {
                        val timeText = buildString {
                            // The remaining milliseconds are split into fields: 3,725,000 gives 1
                            // hour, leaving 125,000 for 2 minutes, then 5,000 for 5 seconds, shown
                            // as 01:02:05. Hours are not capped at 24, so over 99 hours there are
                            // three hour digits.
                            val hours = diff / (1000 * 60 * 60)
                            val minutes = (diff - hours * (1000 * 60 * 60)) / (1000 * 60)
                            val seconds = (diff - hours * (1000 * 60 * 60) - minutes * (1000 * 60))/1000
                            var hourStr = hours.toString()
                            // Each field is padded to two digits with a leading zero, for example
                            // 5 becomes 05.
                            if (hourStr.length < 2) {
                                hourStr = "0$hourStr"
                            }
                            var minuteStr = minutes.toString()
                            if (minuteStr.length < 2) {
                                minuteStr = "0$minuteStr"
                            }
                            var secondStr = seconds.toString()
                            if (secondStr.length < 2) {
                                secondStr = "0$secondStr"
                            }
                            append(hourStr)
                            append(":")
                            append(minuteStr)
                            append(":")
                            append(secondStr)
                            append(" ")
                            append(context.getString(R.string.end))
                        }
                        // The end text is fetched again only to measure its length for the span
                        // bounds.
                        val end = context.getString(R.string.end)
                        with(SpannableString(timeText)) {
                            var span: Any = ForegroundColorSpan((Color.parseColor("#F70000")))
                            // Red text covers the digits, the colons and the trailing space, and
                            // leaves the end text in its default color.
                            setSpan(span, 0, timeText.length - end.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            span = RoundBackgroundColorSpan(Color.parseColor("#F70000"), Color.WHITE)
                            // Each time field gets its own rounded red background with white text;
                            // for 01:02:05 the hour box covers indices 0 to 2.
                            setSpan(span, 0, timeText.split(":")[0].length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            span = RoundBackgroundColorSpan(Color.parseColor("#F70000"), Color.WHITE)
                            // The minute box starts just after the first colon, so for 01:02:05 it
                            // covers 3 to 5.
                            setSpan(span, timeText.split(":")[0].length + 1, timeText.split(
                                ":"
                            )[0].length + timeText.split(":")[1].length + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            // For 01:02:05 the seconds box runs from 6 to 8.
                            span = RoundBackgroundColorSpan(Color.parseColor("#F70000"), Color.WHITE)
                            // the seconds part ends right before " " + end
                            setSpan(span, timeText.split(":")[0].length + timeText.split(
                                ":"
                            )[1].length + 2,
                                timeText.length - end.length - 1
                                 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            findViewById<MyFontTextView>(R.id.tvTime).text = this
                        }
                    }
                }.start())
            } else {
                // An end time at or before now shows the finished text, and no timer is started.
                // The timer a recycled view may still run for its previous item is stopped.
                downTimerMap.get(hashCode())?.cancel()
                val tvTime = findViewById<MyFontTextView>(R.id.tvTime)
                tvTime.text = context.getString(R.string.have_finished)
            }
        }
    }
}
