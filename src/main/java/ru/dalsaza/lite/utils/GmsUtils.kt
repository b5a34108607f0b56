package ru.dalsaza.lite.utils

object GmsUtils {
    /** The Google services name this build uses for [name]: Google's own ones, so it is unchanged. */
    @JvmStatic
    fun replaceGMSPackage(name: String): String = name
}
