// Replacement of the app's API server: the profile page and its wall.
package apiserver

import org.json.JSONArray
import org.json.JSONObject

object ProfileMethods {
    /** Pages in "profiles" by id (with their "stories": [{"id", "seen"}]); walls in "walls" by owner id, newest first ("archived": 1 marks archived posts). */
    fun install(server: ApiServer) {
        fun profile(id: Int): JSONObject = server.state.optJSONObject("profiles")?.optJSONObject(id.toString())
            ?: throw ApiError(18, "User was deleted or banned")

        server.register("execute.getFullProfile") { p -> profile(p.int("user_id")) }

        server.register("wall.get") { p ->
            val owner = p.int("owner_id")
            val page = profile(owner)
            val all = server.state.optJSONObject("walls")?.optJSONArray(owner.toString()) ?: JSONArray()
            val filter = p.opt("filter") ?: "all"
            val posts = (0 until all.length()).map { all.getJSONObject(it) }.filter {
                val archived = it.optInt("archived") == 1
                when (filter) {
                    "archived" -> archived
                    "owner" -> !archived && it.optInt("from_id") == owner
                    else -> !archived
                }
            }
            val offset = p.opt("offset")?.toInt() ?: 0
            val count = p.opt("count")?.toInt() ?: 20
            JSONObject().put("count", posts.size)
                .put("items", JSONArray(posts.drop(offset).take(count)))
                .put("postponed", page.optInt("postponed"))
                .put("suggested", page.optInt("suggested"))
        }
    }
}
