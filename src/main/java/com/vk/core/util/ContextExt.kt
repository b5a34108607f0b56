package com.vk.core.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.core.content.ContextCompat

/** Unwraps ContextWrapper layers down to the host Activity; null if there is none. */
fun Context.toActivity(): Activity? {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

fun Context.getColorCompat(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)
