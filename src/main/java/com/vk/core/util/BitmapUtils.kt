package com.vk.core.util

import android.graphics.Bitmap
import android.graphics.Matrix
import kotlin.math.max

object BitmapUtils {
    /** Rotates clockwise by [degrees]; [filter] smooths the resampled pixels. */
    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int, filter: Boolean): Bitmap {
        if (degrees % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, filter)
    }

    /** A blurred copy of [width]x[height]: shrunk to a tenth, then stretched back with filtering. */
    @JvmStatic
    fun blur(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        val small = Bitmap.createScaledBitmap(bitmap, max(1, width / 10), max(1, height / 10), true)
        return Bitmap.createScaledBitmap(small, width, height, true)
    }

    @JvmStatic
    fun scale(bitmap: Bitmap, width: Int, height: Int, filter: Boolean): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, filter)
}
