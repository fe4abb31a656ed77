/*
 * Subclasses ViewPager without adding behavior; its two constructors only forward the context and
 * attributes to the superclass.
 */
package com.quaderix.zytC.custom

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class AutoHeightViewPager : ViewPager {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
