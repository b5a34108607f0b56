package com.dalsaza.lite

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.vk.core.util.AppContextHolder

object ViewUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun setVisibility(view: View?, visibility: Int) {
        if (view != null) view.visibility = visibility
    }

    /** Runs [runnable] on the main thread after [delayMs]. */
    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMs: Long) {
        mainHandler.postDelayed(runnable, delayMs)
    }

    @JvmStatic
    fun getStatusBarHeight(): Int {
        val res = AppContextHolder.context.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** The colour that the theme attribute [attr] has in [context]'s theme; 0 if the theme lacks it. */
    @JvmStatic
    fun getAttrColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}
