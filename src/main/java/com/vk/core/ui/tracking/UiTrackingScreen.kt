package com.vk.core.ui.tracking

import com.vk.stat.Stat
import com.vk.stat.scheme.SchemeStat

/** A screen shown to the user, with the entity it shows, sent as a "screen" event. */
class UiTrackingScreen(private val name: String) {
    private var item: SchemeStat.EventItem? = null

    fun setItem(item: SchemeStat.EventItem) {
        this.item = item
    }

    fun send() {
        val params = hashMapOf<String, Any?>("screen" to name)
        item?.let {
            params["type"] = it.type.name.lowercase()
            params["id"] = it.id
        }
        Stat.event("screen", params)
    }
}
