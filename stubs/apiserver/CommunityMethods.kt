package apiserver

import org.json.JSONArray
import org.json.JSONObject

/** The community page's methods: state "groups" (objects as execute.getFullGroup answers), joining and leaving them, and "articles". */
object CommunityMethods {
    fun install(server: ApiServer) {
        fun group(id: Int): JSONObject {
            val groups = server.list("groups")
            return (0 until groups.length()).map { groups.getJSONObject(it) }.firstOrNull { it.getInt("id") == id }
                ?: throw ApiError(100, "group_id is invalid")
        }
        server.register("execute.getFullGroup") { p -> group(p.int("group_id")) }
        // member_status: 0 none, 1 member, 2 "maybe" to an event, 4 request sent to a closed group.
        server.register("groups.join") { p ->
            val g = group(p.int("group_id"))
            g.put("member_status", when {
                g.optString("type", "group") == "event" && p.opt("not_sure") == "1" -> 2
                g.optString("type", "group") == "group" && g.optInt("is_closed") == 1 -> 4
                else -> 1
            })
            1
        }
        server.register("groups.leave") { p -> group(p.int("group_id")).put("member_status", 0); 1 }
        server.register("articles.getOwnerPublished") { p ->
            val ownerId = p.int("owner_id")
            val all = server.list("articles")
            val items = (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getInt("owner_id") == ownerId }
            JSONObject().put("count", items.size).put("items", JSONArray(items.take(p.int("count"))))
                .put("owner", JSONObject().put("id", ownerId).put("photo", group(-ownerId).opt("photo")))
        }
    }
}
