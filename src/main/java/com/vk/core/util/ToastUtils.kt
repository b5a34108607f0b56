/*
 * Builds toast text from a string resource, from a resource with format arguments, or from given
 * text. It is shown short unless show is asked for a long one.
 */
package com.vk.core.util

import android.widget.Toast

/** Toasts from any thread; they are shown on the main thread. */
object ToastUtils {
    @JvmStatic
    fun showToast(resId: Int) = show(AppContextHolder.context.getString(resId), false)

    @JvmStatic
    fun showToast(text: CharSequence) = show(text, false)

    @JvmStatic
    fun showFormatted(resId: Int, vararg args: Any?) = show(AppContextHolder.context.getString(resId, *args), false)

    @JvmStatic
    fun show(text: CharSequence, long: Boolean) {
        // runOnMainThread runs this at once on the main thread and otherwise posts it, so a
        // background caller returns without waiting.
        ThreadUtils.runOnMainThread(Runnable {
            Toast.makeText(AppContextHolder.context, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        })
    }
}
