package com.vk.api.base

import org.json.JSONObject

/** A request whose answer is a number (1 for done, or an id). */
open class ResultRequest(method: String) : ApiRequest<Int>(method) {
    override fun parse(r: JSONObject): Int = r.optInt("response")
}
