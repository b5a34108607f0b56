package com.vk.core.util

import android.os.SystemClock
import com.vk.log.L
import java.util.concurrent.ConcurrentHashMap

/** Logs how long named steps take (steps may run on several threads at once) and the time since it was made. */
class TimeLogger {
    private val created = SystemClock.elapsedRealtime()
    private val started = ConcurrentHashMap<String, Long>()

    fun begin(name: String) {
        started[name] = SystemClock.elapsedRealtime()
    }

    fun end(name: String) {
        val start = started.remove(name) ?: return
        L.info(TAG, name + "=" + (SystemClock.elapsedRealtime() - start))
    }

    fun log(message: String) {
        L.info(TAG, message + " total=" + (SystemClock.elapsedRealtime() - created))
    }

    companion object {
        const val TAG = "StartupTime"
    }
}
