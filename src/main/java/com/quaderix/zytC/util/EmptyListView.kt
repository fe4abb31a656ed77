/*
 * Builds a standalone empty-state view: it inflates a layout with no parent, then sets vertical
 * padding, the message, the icon size and a day or night image, plus an optional button that calls
 * onReturnHome. It assigns layout params on the returned view itself, so a list or container that
 * adds it gets the requested width and height.
 */
package com.quaderix.zytC.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.quaderix.zytC.R

/**
 * 获取ListView中使用的空view
 */
fun Context.getDefaultListEmptyView(
    dayIcon: Int = R.mipmap.img_empty_video,
    nightIcon: Int = R.mipmap.img_empty_video_night,
    iconWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    desc: String? = getString(R.string.empty_data),
    showButton: Boolean = true,
    verticalPadding:Int = dpToPx(20f).toInt(),
    layoutWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    layoutHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    onReturnHome: () -> Unit
): View {
    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // With a null root the inflated view normally carries no layout params, which is why a
    // fallback is built before width and height are applied.
    val view = inflater.inflate(R.layout.layout_state_empty, null)
    val emptyRoot = view.findViewById<ConstraintLayout>(R.id.cl_parent)
    emptyRoot.setPadding(emptyRoot.paddingLeft,verticalPadding,emptyRoot.paddingRight,verticalPadding)
    // A null desc shows an empty message.
    view.findViewById<TextView>(R.id.tv_msg).text = desc ?: ""
    val emptyImage = view.findViewById<ImageView>(R.id.ib_icon)
    emptyImage.updateLayoutParams<ConstraintLayout.LayoutParams> {
        height = iconWidth
    }
    // The night icon is used only when the app-wide default mode is exactly MODE_NIGHT_YES;
    // follow-system or unset modes show the day icon.
    emptyImage.setImageResource(
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) nightIcon else dayIcon
    )
    val returnHome = view.findViewById<TextView>(R.id.bt_retry)
    returnHome.isVisible = showButton
    returnHome.setOnClickListener {
        onReturnHome()
    }
    val params = view.layoutParams ?: ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
    params.height = layoutHeight
    params.width = layoutWidth
    view.layoutParams = params
    return view
}
