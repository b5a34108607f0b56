package com.vk.metrics.eventtracking

import com.vk.log.L

/** Non-fatal errors, kept in memory for this process and logged; nothing is sent anywhere. */
object VkTracker {
    private val exceptions = ArrayList<Throwable>()

    val loggedExceptions: List<Throwable>
        get() = synchronized(exceptions) { exceptions.toList() }

    @JvmStatic
    fun logException(e: Throwable) {
        synchronized(exceptions) { exceptions.add(e) }
        L.error("non-fatal", e)
    }
}
