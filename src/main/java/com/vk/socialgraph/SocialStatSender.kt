package com.vk.socialgraph

import com.vk.stat.Stat

/** Sends the friend-import steps' outcomes through Stat. */
class SocialStatSender {
    enum class Status { DEFAULT }

    fun onSkip(screen: String, status: Status) = send("skip", screen, status)

    fun onSuccess(screen: String, status: Status) = send("success", screen, status)

    fun onFail(screen: String, status: Status) = send("fail", screen, status)

    private fun send(action: String, screen: String, status: Status) {
        Stat.event("social_graph", mapOf("action" to action, "screen" to screen, "status" to status.name.lowercase()))
    }
}
