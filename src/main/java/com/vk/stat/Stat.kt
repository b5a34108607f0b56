package com.vk.stat

import com.vk.core.concurrent.VkExecutors
import com.vk.log.L
import com.vk.stat.sender.EventSender
import com.vk.stat.utils.EventFilter
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Future

/** Collects analytics events and hands them, one batch each, to the event sender off the main thread. */
object Stat {
    private var sender: EventSender? = null
    private var filter: EventFilter? = null

    @JvmStatic
    fun setEventSender(sender: EventSender) {
        this.sender = sender
    }

    @JvmStatic
    fun setEventFilter(filter: EventFilter) {
        this.filter = filter
    }

    /** Queues the event; the future answers whether it was sent (false when filtered or refused). */
    @JvmStatic
    @JvmOverloads
    fun event(name: String, params: Map<String, Any?> = emptyMap()): Future<Boolean> {
        val f = filter
        val json = JSONObject().put("name", name).put("user_id", f?.userId ?: 0L).put("params", JSONObject(params))
        return VkExecutors.ioExecutor().submit<Boolean> {
            if (f?.isFiltered(name) == true) return@submit false
            val sent = sender?.sendEvent(JSONArray().put(json).toString()) ?: false
            if (!sent) L.warn("stat", "event not sent: $name")
            sent
        }
    }
}
