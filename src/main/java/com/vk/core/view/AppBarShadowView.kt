package com.vk.core.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

/** The shadow under a flat toolbar: a grey fading strip. */
class AppBarShadowView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    init {
        background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0x33000000, 0))
    }
}

/** A text button that shows only while something handles its clicks. */
class ActionTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        visibility = if (l != null) VISIBLE else GONE
    }
}
