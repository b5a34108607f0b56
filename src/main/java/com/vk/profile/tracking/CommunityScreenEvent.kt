package com.vk.profile.tracking

import com.vk.stat.Stat

/** A tap on the community screen, sent as the "community_screen" event. */
class CommunityScreenEvent(private val communityId: Int) {
    private var target: String? = null
    private var type: String? = null

    fun setTarget(target: String) {
        this.target = target
    }

    fun setType(type: String) {
        this.type = type
    }

    fun send() {
        Stat.event("community_screen", mapOf("community_id" to communityId, "target" to target, "type" to type))
    }
}
