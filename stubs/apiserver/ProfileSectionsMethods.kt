// Replacement of the app's API server: profile photos (upload, list, delete) and community invites.
package apiserver

import org.json.JSONArray
import org.json.JSONObject
import java.util.Base64

object ProfileSectionsMethods {
    /** Profile photos live in "photos" with "album": "profile"; the page's "photo" is the newest one. */
    fun install(server: ApiServer) {
        val photos = { server.list("photos") }
        fun profile(id: Int): JSONObject = server.state.optJSONObject("profiles")?.optJSONObject(id.toString())
            ?: throw ApiError(18, "User was deleted or banned")
        fun albumOf(owner: Int) = (0 until photos().length()).map { photos().getJSONObject(it) }
            .filter { it.getInt("owner_id") == owner && it.optString("album") == "profile" }.sortedByDescending { it.getInt("id") }
        fun showNewest(owner: Int) {
            val newest = albumOf(owner).firstOrNull()
            profile(owner).put("photo", newest?.getString("src")).put("has_photo", if (newest == null) 0 else 1)
        }

        server.register("photos.get") { p ->
            if (p.str("album_id") != "profile") throw ApiError(200, "Access denied")
            val items = albumOf(p.int("owner_id")).let { if (p.opt("rev") == "1") it else it.reversed() }
            JSONObject().put("count", items.size).put("items", JSONArray(items))
        }
        server.register("photos.saveOwnerPhoto") { p ->
            val owner = p.int("owner_id")
            profile(owner)
            // In this stub the photo parameter carries the image itself in Base64, and an empty
            // image is refused; the public API's method instead takes the server, photo and hash
            // that an upload to its upload server returned.
            val size = Base64.getDecoder().decode(p.str("photo")).size
            if (size == 0) throw ApiError(129, "Invalid photo")
            val id = ((0 until photos().length()).maxOfOrNull { photos().getJSONObject(it).getInt("id") } ?: 0) + 1
            val src = "photo${owner}_$id"
            photos().put(JSONObject().put("id", id).put("owner_id", owner).put("album", "profile").put("src", src)
                .put("size", size).put("crop", p.opt("crop")).put("by_camera", p.opt("by_camera")))
            showNewest(owner)
            JSONObject().put("photo_src", src)
        }
        server.register("photos.delete") { p ->
            val owner = p.int("owner_id")
            val list = photos()
            val at = (0 until list.length()).firstOrNull {
                list.getJSONObject(it).getInt("owner_id") == owner && list.getJSONObject(it).getInt("id") == p.int("photo_id")
            } ?: throw ApiError(200, "Access denied")
            list.remove(at)
            if (server.state.optJSONObject("profiles")?.has(owner.toString()) == true) showNewest(owner)
            1
        }
        server.register("groups.invite") { p ->
            server.list("group_invites").put(JSONObject().put("group_id", p.int("group_id")).put("user_id", p.int("user_id")))
            1
        }
    }
}
