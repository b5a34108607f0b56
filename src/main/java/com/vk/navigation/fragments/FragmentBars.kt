package com.vk.navigation.fragments

import android.graphics.Rect

/** A screen that styles the status bar itself. */
interface FragmentWhiteStatusBar {
    fun isLightStatusBar(): Boolean
    fun getStatusBarColor(): Int
    fun setStatusBarColor(value: Int)
}

/** A screen that colours its own bars and takes the system insets itself. */
interface FragmentWithCustomNavigationBar {
    fun getToolbarColor(): Int
    fun isNotTaskRoot(): Boolean
    /** Takes what the screen pads itself for out of [rect] and returns the rest. */
    fun applyInsets(rect: Rect): Rect
}
