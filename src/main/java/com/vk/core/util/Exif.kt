package com.vk.core.util

import android.media.ExifInterface
import java.io.File

object Exif {
    /** Clockwise rotation in degrees that the file's EXIF orientation asks for; 0 when there is none or it can't be read. */
    @JvmStatic
    fun getOrientation(file: File): Int = try {
        when (ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }
}
