package com.vk.log

import android.util.Log

/** The app's static logger; messages go to logcat under the tag "vk". */
object L {
    private const val TAG = "vk"

    @JvmStatic
    fun debug(vararg args: Any?) {
        Log.d(TAG, join(args))
    }

    @JvmStatic
    fun info(vararg args: Any?) {
        Log.i(TAG, join(args))
    }

    @JvmStatic
    fun warn(vararg args: Any?) {
        Log.w(TAG, join(args))
    }

    @JvmStatic
    fun error(vararg args: Any?) {
        Log.e(TAG, join(args), args.lastOrNull() as? Throwable)
    }

    private fun join(args: Array<out Any?>): String =
        args.filter { it !is Throwable }.joinToString(" ") { it.toString() }
}
