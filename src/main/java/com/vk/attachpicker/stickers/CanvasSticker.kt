package com.vk.attachpicker.stickers

import android.graphics.Canvas
import android.graphics.Matrix

/** A sticker drawn in its own unscaled coordinates and placed on the story by [stickerMatrix]. */
abstract class CanvasSticker : ISticker {
    /** The scale range the user may pinch to. */
    open val minScaleLimit: Float = 0.25f
    open val maxScaleLimit: Float = 8f

    /** Translation, scale and rotation of the sticker. */
    val stickerMatrix = Matrix()

    private var alpha = 255

    abstract fun getOriginalWidth(): Float

    abstract fun getOriginalHeight(): Float

    abstract fun drawContent(canvas: Canvas)

    fun draw(canvas: Canvas) {
        val saved = canvas.save()
        canvas.concat(stickerMatrix)
        drawContent(canvas)
        canvas.restoreToCount(saved)
    }

    open fun getStickerAlpha(): Int = alpha

    open fun setStickerAlpha(alpha: Int) {
        this.alpha = alpha
    }

    /** Gives [sticker] (a sticker of the same kind) this one's transform and alpha. */
    open fun copy(sticker: ISticker?): ISticker {
        val target = sticker as CanvasSticker
        target.stickerMatrix.set(stickerMatrix)
        target.setStickerAlpha(getStickerAlpha())
        return target
    }
}
