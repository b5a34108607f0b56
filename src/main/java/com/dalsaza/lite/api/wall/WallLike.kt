package com.dalsaza.lite.api.wall

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Likes or unlikes an item of [type] (1 is a photo); answers the item's like count. [flag] and
 * [ref] are taken in the callers' form; the API method takes neither.
 */
class WallLike(
    liked: Boolean, ownerId: Int, itemId: Int, flag: Boolean, type: Int, ref: Int, accessKey: String?
) : ApiRequest<WallLike.Result>(if (liked) "likes.add" else "likes.delete") {

    class Result(val likes: Int)

    init {
        param("type", type)
        param("owner_id", ownerId)
        param("item_id", itemId)
        param("access_key", accessKey)
    }

    override fun parse(r: JSONObject) = Result(r.getJSONObject("response").getInt("likes"))
}
