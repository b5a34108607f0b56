package com.vk.imageloader.postprocessors

import android.graphics.Bitmap

/** Blurs a loaded image: shrinks it by [blurRadius] (to at most [maxSize] px wide) and scales it back. */
class StoryPreviewPostProcessor(val blurRadius: Int, val maxSize: Int) {
    fun process(source: Bitmap): Bitmap {
        val w = minOf(maxSize, source.width / blurRadius).coerceAtLeast(1)
        val h = (source.height * w / source.width).coerceAtLeast(1)
        return Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(source, w, h, true), source.width, source.height, true)
    }
}
