/*
 * A single shared instance that passes listener subscriptions, by event tag, to
 * NewsfeedController's event bus and takes them off it again; it holds no listeners of its own.
 */
package base.events.global.listeners

import base.helpers.events.listeners.NotificationListener
import com.vk.newsfeed.controllers.NewsfeedController

/** The app's event bus by tag (it is the newsfeed's bus). */
class NotificationCenter private constructor() {
    fun addListener(eventTag: Int, listener: NotificationListener<*>) = NewsfeedController.eventBus().subscribe(eventTag, listener)

    fun removeListener(listener: NotificationListener<*>) = NewsfeedController.eventBus().unsubscribe(listener)

    companion object {
        private val instance = NotificationCenter()

        @JvmStatic
        fun getInstance(): NotificationCenter = instance
    }
}
