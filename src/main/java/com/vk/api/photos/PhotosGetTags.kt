/*
 * Fetches a photo's tags and keeps only each tag's tagged_name, in answer order; the response is
 * the array itself.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import com.vk.dto.photo.PhotoTag
import org.json.JSONObject

/** The people tagged on a photo. */
class PhotosGetTags(ownerId: Int, photoId: Int, accessKey: String?) : ApiRequest<ArrayList<PhotoTag>>("photos.getTags") {
    init {
        param("owner_id", ownerId)
        param("photo_id", photoId)
        param("access_key", accessKey)
    }

    override fun parse(r: JSONObject): ArrayList<PhotoTag> {
        val items = r.getJSONArray("response")
        return (0 until items.length()).mapTo(ArrayList()) { i ->
            PhotoTag().apply { name = items.getJSONObject(i).getString("tagged_name") }
        }
    }
}
