package com.vk.core.util

import kotlin.math.roundToInt

object ColorUtils {
    /** The colour with its alpha set to [alpha] (0..1), e.g. white at 0.6 is 0x99FFFFFF. */
    @JvmStatic
    fun applyAlpha(color: Int, alpha: Float): Int =
        (color and 0x00FFFFFF) or ((alpha * 255).roundToInt().coerceIn(0, 255) shl 24)
}
