package com.vk.webapp.ui.statusnavbar

import android.graphics.Rect
import androidx.core.view.WindowInsetsControllerCompat
import com.vk.webapp.VkUiFragment
import com.vk.webapp.data.statusnavbar.StatusNavBarConfig

/** Applies the web screen's bar colours and style to its window and toolbar. */
open class StatusNavBarController(protected val fragment: VkUiFragment) {
    interface ConfigListener {
        fun onConfigChanged(config: StatusNavBarConfig)
    }

    private var listener: ConfigListener? = null

    fun setConfigListener(listener: ConfigListener) {
        this.listener = listener
    }

    /** A config from the page: the fragment takes it, then the bars show it. */
    fun setConfig(config: StatusNavBarConfig) {
        listener?.onConfigChanged(config)
        onResume()
    }

    /** The screen pads itself for the status bar, which shows its colour; the rest goes back to the host. */
    fun applyInsets(rect: Rect): Rect {
        fragment.view?.setPadding(0, rect.top, 0, 0)
        return Rect(rect.left, 0, rect.right, rect.bottom)
    }

    open fun onResume() {
        val window = fragment.activity?.window ?: return
        window.statusBarColor = fragment.getStatusBarColor()
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = fragment.isLightStatusBar()
        val toolbarColor = fragment.getToolbarColor()
        if (toolbarColor != 0) fragment.toolbar?.setBackgroundColor(toolbarColor)
    }
}

/** On API 26 and up the navigation bar follows the status bar's style too. */
class StatusNavBarControllerApi26(fragment: VkUiFragment) : StatusNavBarController(fragment) {
    override fun onResume() {
        super.onResume()
        val window = fragment.activity?.window ?: return
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = fragment.isLightStatusBar()
    }
}
