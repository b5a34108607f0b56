package com.vk.core.util

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** Resources of the application context. */
object ResUtils {
    @JvmStatic
    fun getColor(colorRes: Int): Int = ContextCompat.getColor(AppContextHolder.context, colorRes)

    @JvmStatic
    fun getDimensionPixelSize(dimenRes: Int): Int = AppContextHolder.context.resources.getDimensionPixelSize(dimenRes)

    /** A mutate()d copy, so tinting it or changing its alpha leaves other users of the resource alone. */
    @JvmStatic
    fun drawable(id: Int): Drawable = ContextCompat.getDrawable(AppContextHolder.context, id)!!.mutate()
}
