// Replacement of the app's API server: actions on another user's or a community's page.
package apiserver

import org.json.JSONObject

/** Flags kept on the page objects ("profiles" by id, "groups" by positive id), under the names the page loads read. */
object ProfileActionsMethods {
    fun install(server: ApiServer) {
        fun page(ownerId: Int): JSONObject = (if (ownerId > 0) server.state.optJSONObject("profiles")?.optJSONObject("$ownerId")
        else server.list("groups").let { g -> (0 until g.length()).map { g.getJSONObject(it) }.firstOrNull { it.getInt("id") == -ownerId } })
            ?: throw ApiError(18, "User was deleted or banned")

        fun flag(method: String, key: String, value: (Params) -> Boolean, owner: (Params) -> Int = { it.int("owner_id") }) =
            server.register(method) { p -> page(owner(p)).put(key, if (value(p)) 1 else 0); 1 }

        // Friend status of a page: 0 none, 1 friends, 2 incoming request, 3 outgoing request.
        server.register("friends.add") { p ->
            val user = page(p.int("user_id"))
            val status = when (user.optInt("friend_status")) {
                0 -> 3
                2 -> 1
                else -> throw ApiError(174, "Already friends or requested")
            }
            user.put("friend_status", status).put("friend_request_text", p.opt("text"))
            status
        }
        server.register("friends.delete") { p -> page(p.int("user_id")).put("friend_status", 0); 1 }
        flag("account.ban", "blacklisted_by_me", { true })
        flag("account.unban", "blacklisted_by_me", { false })
        val feedOwner = { p: Params -> p.opt("user_ids")?.toInt() ?: -p.int("group_ids") }
        flag("newsfeed.addBan", "feed_banned", { true }, feedOwner)
        flag("newsfeed.deleteBan", "feed_banned", { false }, feedOwner)
        flag("wall.subscribe", "is_subscribed", { true })
        flag("wall.unsubscribe", "is_subscribed", { false })
        flag("video.liveSubscribe", "live_subscribed", { it.int("subscribe") == 1 })
        flag("podcasts.subscribe", "podcasts_subscribed", { true })
        flag("podcasts.unsubscribe", "podcasts_subscribed", { false })
        val faveOwner = { p: Params -> p.opt("user_id")?.toInt() ?: -p.int("group_id") }
        flag("fave.addPage", "is_favorite", { true }, faveOwner)
        flag("fave.removePage", "is_favorite", { false }, faveOwner)
    }
}
