/*
 * Lists a photo's comment texts. The response is the comment array itself, not an object with
 * items.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** The texts of a photo's comments, oldest first. */
class PhotosGetComments(ownerId: Int, photoId: Int, accessKey: String?) : ApiRequest<List<String>>("photos.getComments") {
    init {
        param("owner_id", ownerId)
        param("photo_id", photoId)
        param("access_key", accessKey)
    }

    override fun parse(r: JSONObject): List<String> {
        val items = r.getJSONArray("response")
        // A comment without text throws.
        return (0 until items.length()).map { items.getJSONObject(it).getString("text") }
    }
}
