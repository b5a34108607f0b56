package base.helpers.events.listeners

/** Receives the events posted on a bus it is subscribed to. */
fun interface NotificationListener<T> {
    fun onNotification(eventType: Int, eventId: Int, data: T)
}
