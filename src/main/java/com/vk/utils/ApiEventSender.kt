/*
 * Sends each stat event string synchronously through StatEventsAdd, treating a null result as
 * failure.
 */
package com.vk.utils

import com.vk.api.stats.StatEventsAdd
import com.vk.stat.sender.EventSender

internal class ApiEventSender : EventSender {

    override fun sendEvent(event: String): Boolean {
        return StatEventsAdd(event).executeSync() ?: false
    }
}
