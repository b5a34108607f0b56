package com.vk.api.friends

import com.vk.api.base.ResultRequest

/** Removes a friend, or cancels or declines a request; answers 1. */
class FriendsDelete(userId: Int) : ResultRequest("friends.delete") {
    init {
        param("user_id", userId)
    }

    fun setTrackCode(trackCode: String?) {
        param("track_code", trackCode)
    }
}

/** Sends a friend request (with an optional message) or accepts one; answers the new friend status. */
class FriendsAdd(userId: Int, text: String?) : ResultRequest("friends.add") {
    init {
        param("user_id", userId)
        param("text", text)
    }
}
