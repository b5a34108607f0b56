package com.vk.core.dialogs.bottomsheet

import kotlin.math.roundToInt

/** The sheet's content takes [ratio] of the height it may use. */
class RatioContentSnapStrategy(private val ratio: Float) {
    fun contentHeight(availableHeight: Int): Int = (availableHeight * ratio).roundToInt()
}
