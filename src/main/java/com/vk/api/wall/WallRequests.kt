/*
 * Holds two wall requests. WallSubscribe picks wall.subscribe or wall.unsubscribe from its flag.
 * WallGet reads one page of posts into a Result.
 */
package com.vk.api.wall

import com.vk.api.base.ApiRequest
import com.vk.api.base.ResultRequest
import com.vk.newsfeed.NewsEntry
import org.json.JSONObject

class WallSubscribe(ownerId: Int, subscribe: Boolean) : ResultRequest(if (subscribe) "wall.subscribe" else "wall.unsubscribe") {
    init {
        param("owner_id", ownerId)
    }
}

/** A page of the owner's wall ([filter]: all, owner or archived), with the postponed and suggested counts. */
class WallGet(ownerId: Int, filter: String, offset: Int, count: Int) : ApiRequest<WallGet.Result>("wall.get") {
    /**
     * total is the wall's count from the answer, not the page size; postponed and suggested are 0
     * when absent.
     */
    class Result(val total: Int, val items: List<NewsEntry>, val postponed: Int, val suggested: Int)

    init {
        param("owner_id", ownerId)
        param("filter", filter)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(r: JSONObject): Result {
        val response = r.getJSONObject("response")
        val items = response.getJSONArray("items")
        return Result(response.getInt("count"), List(items.length()) {
            val post = items.getJSONObject(it)
            // A missing from_id gives 0 and missing text an empty string; a post without id
            // throws.
            NewsEntry(post.getInt("id"), post.optInt("from_id"), post.optString("text"))
        }, response.optInt("postponed"), response.optInt("suggested"))
    }
}
