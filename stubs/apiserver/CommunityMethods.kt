package apiserver

import org.json.JSONArray
import org.json.JSONObject

/** The community page's methods: state "groups" (objects as execute.getFullGroup answers) and "articles". */
object CommunityMethods {
    fun install(server: ApiServer) {
        fun group(id: Int): JSONObject {
            val groups = server.list("groups")
            return (0 until groups.length()).map { groups.getJSONObject(it) }.firstOrNull { it.getInt("id") == id }
                ?: throw ApiError(100, "group_id is invalid")
        }
        server.register("execute.getFullGroup") { p -> group(p.int("group_id")) }
        server.register("articles.getOwnerPublished") { p ->
            val ownerId = p.int("owner_id")
            val all = server.list("articles")
            val items = (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getInt("owner_id") == ownerId }
            JSONObject().put("count", items.size).put("items", JSONArray(items.take(p.int("count"))))
                .put("owner", JSONObject().put("id", ownerId).put("photo", group(-ownerId).opt("photo")))
        }
    }
}
