package com.vk.voip

import com.vk.dto.user.UserProfile
import com.vk.log.L

/**
 * A stand-in for the call service: there is no call device or server here, so a started call is
 * only recorded (the last one stays in [lastCall]).
 */
object VoipViewModel {
    class Call(val user: UserProfile, val source: String, val video: Boolean)

    var lastCall: Call? = null
        private set

    fun startCall(user: UserProfile, source: String, video: Boolean, chatId: Int?, ref: String) {
        lastCall = Call(user, source, video)
        L.info("voip", "call to ${user.uid}, video=$video, from $source $ref")
    }
}
