package com.vk.core.util

import android.content.Context
import android.content.res.Resources
import kotlin.math.roundToInt

/** Screen size and dp to px conversion. */
object Screen {
    private val density: Float get() = Resources.getSystem().displayMetrics.density

    /** Rounds to the nearest pixel, so negative values work too (-5 dp at 2x is -10 px). */
    @JvmStatic
    fun dp(dp: Int): Int = (dp * density).roundToInt()

    @JvmStatic
    fun toPx(dp: Int): Int = dp(dp)

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * density).roundToInt()

    @JvmStatic
    fun getWidth(): Int = getWidth(AppContextHolder.context)

    @JvmStatic
    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** Tablet layouts start at a smallest width of 600 dp. */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
