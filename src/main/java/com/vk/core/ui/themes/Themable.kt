package com.vk.core.ui.themes

/** A screen that redraws itself when the theme changes. */
interface Themable {
    fun onThemeChanged()
}
