// Replacement of the app's API server: the story methods.
package apiserver

import org.json.JSONArray
import org.json.JSONObject

object StoriesMethods {
    fun install(server: ApiServer) {
        // Of the hashtags in "story_hashtags" (most used first), those that start with q, "#" and case aside.
        server.register("stories.getHashtagTop") { p ->
            val q = p.str("q").removePrefix("#").lowercase()
            val tags = server.list("story_hashtags")
            val items = JSONArray()
            for (i in 0 until tags.length()) {
                val tag = tags.getString(i)
                if (tag.removePrefix("#").lowercase().startsWith(q)) items.put(tag)
            }
            JSONObject().put("count", items.length()).put("items", items)
        }
    }
}
