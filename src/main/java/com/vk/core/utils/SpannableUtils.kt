package com.vk.core.utils

object SpannableUtils {
    /** The glyph between two parts of a line of text. */
    @JvmStatic
    fun separator(): CharSequence = " · "
}
