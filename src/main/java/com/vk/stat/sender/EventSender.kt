package com.vk.stat.sender

/** Delivers one serialized batch of events; true when it was taken. */
interface EventSender {
    fun sendEvent(event: String): Boolean
}
