package com.vk.stories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object StoriesProcessor {
    /** The photo in [file], or null when it holds none. */
    @JvmStatic
    fun decodeBitmap(file: File): Bitmap? = BitmapFactory.decodeFile(file.path)
}
