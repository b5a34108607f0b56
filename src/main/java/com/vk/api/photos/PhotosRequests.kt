/*
 * Holds two photo requests. One reads the owner's profile album, with rev set to 1, into a VKList
 * through Photo.parse. The other deletes one photo and answers a number.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import com.vk.api.base.ResultRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.photo.Photo
import org.json.JSONObject

/** The owner's profile photos, newest first. */
class PhotosGetProfile(ownerId: Int) : ApiRequest<VKList<Photo>>("photos.get") {
    init {
        param("owner_id", ownerId)
        param("album_id", "profile")
        param("rev", 1)
    }

    override fun parse(r: JSONObject) = VKList<Photo>().apply {
        val items = r.getJSONObject("response").getJSONArray("items")
        // Photos keep the order of the response items.
        for (i in 0 until items.length()) add(Photo.parse(items.getJSONObject(i)))
    }
}

class PhotosDelete(ownerId: Int, photoId: Int) : ResultRequest("photos.delete") {
    init {
        param("owner_id", ownerId)
        param("photo_id", photoId)
    }
}
