package com.vk.api.newsfeed

import com.vk.api.base.ResultRequest

/** Hides the owner's posts from the news feed; [type] is how long ("always"). */
class NewsfeedAddBan(ownerId: Int, source: String?, trackCode: String?, type: String) : ResultRequest("newsfeed.addBan") {
    init {
        param(if (ownerId > 0) "user_ids" else "group_ids", Math.abs(ownerId))
        param("ref", source)
        param("track_code", trackCode)
        param("type", type)
    }
}

class NewsfeedDeleteBan(ownerId: Int) : ResultRequest("newsfeed.deleteBan") {
    init {
        param(if (ownerId > 0) "user_ids" else "group_ids", Math.abs(ownerId))
    }
}
