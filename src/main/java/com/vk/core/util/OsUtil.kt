package com.vk.core.util

import android.os.Build

object OsUtil {
    @JvmStatic
    fun isAtLeastM(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /** API 26 is the first with a light navigation bar, which the newer bar styling needs. */
    @JvmStatic
    fun isNewApi(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
