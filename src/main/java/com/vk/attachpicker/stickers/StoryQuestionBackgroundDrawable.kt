/*
 * Draws a speech-bubble background. The setters store the colours or the mirrored flag and
 * invalidate. On each call, draw() rebuilds a diagonal gradient and the bubble path from the
 * current bounds.
 */
package com.vk.attachpicker.stickers

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import com.vk.core.util.Screen

/**
 * A speech bubble: a rounded box whose bottom-left corner (bottom-right when mirrored) stays square,
 * filled with a two-colour gradient (equal colours give a solid fill).
 */
class StoryQuestionBackgroundDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val radius = Screen.dp(12).toFloat()
    /**
     * Only the first two entries are used, so setColors needs at least two.
     */
    private var colors = intArrayOf(Color.WHITE, Color.WHITE)
    private var mirrored = false

    fun setColors(colors: IntArray) {
        this.colors = colors
        invalidateSelf()
    }

    fun setMirrored(mirrored: Boolean) {
        this.mirrored = mirrored
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = RectF(bounds)
        paint.shader = LinearGradient(b.left, b.top, b.right, b.bottom, colors[0], colors[1], Shader.TileMode.CLAMP)
        // Caps the radius at half the smaller side, e.g. bounds of 100 by 16 give a corner of at
        // most 8.
        val corner = minOf(radius, b.width() / 2, b.height() / 2)
        val x = if (mirrored) b.right - corner else b.left
        path.reset()
        path.addRoundRect(b, corner, corner, Path.Direction.CW)
        // A square laid over the rounded bottom corner, on the left or, when mirrored, on the
        // right; with the default fill type the two shapes merge, so that corner is sharp.
        path.addRect(x, b.bottom - corner, x + corner, b.bottom, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int = paint.alpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
