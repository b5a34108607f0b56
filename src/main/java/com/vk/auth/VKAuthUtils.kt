package com.vk.auth

import com.vk.bridges.AuthBridge

class VKAuthUtils {
    /** The current session. */
    object Session {
        /** The signed-in user's id, 0 without one. */
        @JvmStatic
        fun getUserId(): Long = AuthBridge.get().getUserId().toLong()
    }
}
