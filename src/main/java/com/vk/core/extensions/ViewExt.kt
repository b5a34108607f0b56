/*
 * Small view and drawable helpers; isVisible is true only for VISIBLE, not for INVISIBLE or GONE.
 */
package com.vk.core.extensions

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat

fun View.isVisible(): Boolean = visibility == View.VISIBLE

fun Drawable.applyTint(color: Int) = DrawableCompat.setTint(this, color)
