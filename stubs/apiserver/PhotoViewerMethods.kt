// Replacement of the app's API server: the methods of the photo viewer (likes, tags, comments, goods, documents).
package apiserver

import org.json.JSONArray
import org.json.JSONObject

object PhotoViewerMethods {
    fun install(server: ApiServer) {
        // "photos": [{id, owner_id, access_key?, text?, lat?, long?, likes, user_likes, comments?, can_comment?, reposts?,
        //             tags: [{tagged_name}], comment_items: [{text}]}]
        fun photo(p: Params, idName: String) = find(server.list("photos"), p, idName) ?: throw ApiError(200, "Access denied")
        fun like(p: Params, liked: Boolean): JSONObject {
            if (p.int("type") != 1) throw ApiError(100, "type is not supported")
            val item = photo(p, "item_id")
            if (item.optInt("user_likes") == (if (liked) 0 else 1)) {
                item.put("likes", item.optInt("likes") + if (liked) 1 else -1).put("user_likes", if (liked) 1 else 0)
            }
            return JSONObject().put("likes", item.getInt("likes"))
        }
        server.register("likes.add") { like(it, true) }
        server.register("likes.delete") { like(it, false) }
        server.register("photos.getTags") { photo(it, "photo_id").optJSONArray("tags") ?: JSONArray() }
        server.register("photos.getComments") { photo(it, "photo_id").optJSONArray("comment_items") ?: JSONArray() }
        // "tagged_goods": [{type, owner_id, item_id, title}]
        server.register("tags.getGoods") { p ->
            val goods = server.list("tagged_goods")
            JSONArray((0 until goods.length()).map { goods.getJSONObject(it) }.filter {
                it.getString("type") == p.str("type") && it.getInt("owner_id") == p.int("owner_id") && it.getInt("item_id") == p.int("item_id")
            })
        }
        // "docs": [{id, owner_id, access_key?, title}]; the copy goes to the signed-in account.
        server.register("docs.add") { p ->
            val docs = server.list("docs")
            val doc = find(docs, p, "doc_id") ?: throw ApiError(1150, "Invalid document id")
            val id = (0 until docs.length()).maxOf { docs.getJSONObject(it).getInt("id") } + 1
            docs.put(JSONObject().put("id", id).put("owner_id", server.state.getJSONObject("account").getInt("uid")).put("title", doc.optString("title")))
            id
        }
    }

    /** The item of [list] with the call's owner_id and [idName], if its access key (when it has one) was given. */
    private fun find(list: JSONArray, p: Params, idName: String): JSONObject? {
        val ownerId = p.int("owner_id")
        val id = p.int(idName)
        return (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull {
            it.getInt("owner_id") == ownerId && it.getInt("id") == id && it.optString("access_key").let { key -> key.isEmpty() || key == p.opt("access_key") }
        }
    }
}
