package com.vk.profile.tracking

import com.vk.stat.Stat

/** An action on a page's screen, sent as a "community_screen" event. */
class CommunityScreenTracker(private val ownerId: Int) {
    private var action: String? = null
    private var subject: String? = null

    fun setAction(action: String) = apply { this.action = action }

    fun setSubject(subject: String) = apply { this.subject = subject }

    fun track() {
        Stat.event("community_screen", mapOf("owner_id" to ownerId, "action" to action, "subject" to subject))
    }
}
