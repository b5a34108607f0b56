package com.vk.stories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

object StoriesProcessor {
    /** The photo in [file], or null when it holds none. */
    @JvmStatic
    fun decodeBitmap(file: File): Bitmap? = try {
        file.inputStream().buffered().use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        null
    }
}
