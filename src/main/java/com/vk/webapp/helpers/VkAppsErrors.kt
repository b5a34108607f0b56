package com.vk.webapp.helpers

import org.json.JSONObject

object VkAppsErrors {
    /** Errors of the app's side, told to the page as {"error_code", "error_reason"}. */
    enum class Client(private val code: Int) {
        UNKNOWN_ERROR(1), USER_DENIED(2);

        fun toJson(reason: String? = null): JSONObject =
            JSONObject().put("error_code", code).put("error_reason", reason ?: name.lowercase())
    }
}
