package com.vk.attachpicker.stickers

import android.graphics.Canvas

/** The common type of all canvas stickers. */
interface ISticker {
    /** Draws the sticker centred on the canvas origin (StickersDrawingViewGroup moves the origin to its centre). */
    fun draw(canvas: Canvas) {}
}
