package com.vk.core.util

object TimeUtils {
    /** Unix time in seconds. */
    @JvmStatic
    fun currentTimeSeconds(): Long = System.currentTimeMillis() / 1000
}
