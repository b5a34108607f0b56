/*
 * Holds one process-wide event bus. Listeners subscribe by integer event type, and post delivers
 * the data to every listener of that type on the main thread. A post from any other thread is
 * re-posted through a main-looper Handler.
 */
package com.vk.newsfeed.controllers

import android.os.Handler
import android.os.Looper
import base.helpers.events.listeners.NotificationListener

object NewsfeedController {
    private val bus = EventBus()

    @JvmStatic
    fun eventBus(): EventBus = bus

    /** Listeners by event type; events reach them on the main thread. */
    class EventBus {
        private val listeners = ArrayList<Pair<Int, NotificationListener<*>>>()
        private val main = Handler(Looper.getMainLooper())

        fun <T> subscribe(eventType: Int, listener: NotificationListener<T>) {
            listeners += eventType to listener
        }

        fun unsubscribe(listener: NotificationListener<*>) {
            listeners.removeAll { it.second === listener }
        }

        @Suppress("UNCHECKED_CAST")
        fun post(eventType: Int, data: Any?) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                main.post { post(eventType, data) }
                return
            }
            // Iterating a copy lets a listener unsubscribe during delivery. Each listener's second
            // argument is always 0.
            for ((type, listener) in listeners.toList()) {
                if (type == eventType) (listener as NotificationListener<Any?>).onNotification(eventType, 0, data)
            }
        }
    }
}
