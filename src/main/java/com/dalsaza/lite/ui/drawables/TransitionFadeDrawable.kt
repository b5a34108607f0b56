package com.dalsaza.lite.ui.drawables

import android.animation.ArgbEvaluator
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import androidx.collection.SparseArrayCompat

/**
 * Draws [source] in a colour between [tintColor] (fade alpha 0) and [otherColor] (255; -1 means
 * white), with one ColorFilter per colour kept in [filters].
 */
class TransitionFadeDrawable(
    source: Drawable,
    private val tintColor: Int,
    otherColor: Int,
    private val filters: SparseArrayCompat<ColorFilter>
) : DrawableWrapper(source) {
    private val otherColor = if (otherColor == -1) 0xFFFFFFFF.toInt() else otherColor

    init {
        setFadeAlpha(0)
    }

    fun setFadeAlpha(alpha: Int) {
        val color = ArgbEvaluator().evaluate(alpha / 255f, tintColor, otherColor) as Int
        colorFilter = filters[color] ?: PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN).also { filters.put(color, it) }
        invalidateSelf()
    }
}
