package com.vk.core.ui.themes

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.ViewUtils
import com.vk.core.util.AppContextHolder
import com.vk.extensions.tintedDrawable

/** Colours and drawables from the current theme of the application context. */
object VKThemeHelper {
    /** The colour scheme reported to web apps. */
    enum class Theme(val scheme: String, val isLight: Boolean) {
        LIGHT("light", true),
        DARK("dark", false)
    }

    val isLightTheme: Boolean
        get() {
            val context = AppContextHolder.context
            val value = TypedValue()
            return if (context.theme.resolveAttribute(android.R.attr.isLightTheme, value, true)) value.data != 0
            else (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES
        }

    val currentTheme: Theme
        get() = if (isLightTheme) Theme.LIGHT else Theme.DARK

    val defaultStatusBarColor: Int
        get() = getColor(android.R.attr.statusBarColor)

    @JvmStatic
    fun getColor(attr: Int): Int = ViewUtils.getAttrColor(AppContextHolder.context, attr)

    @JvmStatic
    fun getAttrColor(attr: Int): Int = getColor(attr)

    @JvmStatic
    fun resolveColor(attr: Int): Int = getColor(attr)

    @JvmStatic
    fun getTintedDrawable(drawableRes: Int, attr: Int): Drawable = AppContextHolder.context.tintedDrawable(drawableRes, attr)

    /** Refreshes the drawable states of a view tree and redraws it, so it shows the current theme. */
    @JvmStatic
    fun applyTheme(view: View) {
        view.refreshDrawableState()
        view.invalidate()
        if (view is ViewGroup) for (i in 0 until view.childCount) applyTheme(view.getChildAt(i))
    }
}
