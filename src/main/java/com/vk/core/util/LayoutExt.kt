package com.vk.core.util

import android.text.Layout

/** The width of the widest line. */
fun Layout.maxLineWidth(): Float = (0 until lineCount).maxOfOrNull { getLineWidth(it) } ?: 0f
