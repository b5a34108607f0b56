package com.vk.core.drawable

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/** A drawable drawn in another colour; the original stays reachable. */
class RecoloredDrawable(private val source: Drawable, color: Int) : DrawableWrapper(source.mutate()) {
    init {
        setTint(color)
        setTintMode(PorterDuff.Mode.SRC_IN)
    }

    fun getSourceDrawable(): Drawable = source
}
