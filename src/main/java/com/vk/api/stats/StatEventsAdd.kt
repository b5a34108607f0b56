package com.vk.api.stats

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sends a batch of stat events, a JSON array as a string; true when the server took them. */
class StatEventsAdd(events: String) : ApiRequest<Boolean>("stats.addEvents") {
    init {
        param("events", events)
    }

    override fun parse(r: JSONObject): Boolean = r.optInt("response") == 1
}
