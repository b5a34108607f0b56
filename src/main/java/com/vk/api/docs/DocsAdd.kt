package com.vk.api.docs

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Copies a document into the signed-in user's documents; answers the copy's id. */
class DocsAdd(ownerId: Int, docId: Int, accessKey: String?) : ApiRequest<Int>("docs.add") {
    init {
        param("owner_id", ownerId)
        param("doc_id", docId)
        param("access_key", accessKey)
    }

    override fun parse(r: JSONObject) = r.getInt("response")
}
