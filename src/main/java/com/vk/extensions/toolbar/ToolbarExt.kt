@file:JvmName("ToolbarExt")

package com.vk.extensions.toolbar

import androidx.appcompat.widget.Toolbar
import com.dalsaza.lite.ViewUtils

/** The theme's plain bar: primary colour background and primary text colour for the title. */
fun Toolbar.applyDefaults() {
    setBackgroundColor(ViewUtils.getAttrColor(context, android.R.attr.colorPrimary))
    setTitleTextColor(ViewUtils.getAttrColor(context, android.R.attr.textColorPrimary))
}

/** The new design: a flat bar in the window background colour (a separate view draws the shadow). */
fun Toolbar.applyStyle() {
    elevation = 0f
    setBackgroundColor(ViewUtils.getAttrColor(context, android.R.attr.colorBackground))
}
