package com.vk.webapp.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.vk.webapp.VkUiFragment

/**
 * The OAuth page of a mini-app's token request. When the page goes to its host's blank page, the
 * screen ends with the "access_token" of the answer, or its "error".
 */
class AuthFragment : VkUiFragment() {
    override fun onPageLoaded() = onContentLoaded()

    override fun shouldOpenExternally(url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.host != getAuthHost()) return super.shouldOpenExternally(url)
        if (uri.path != "/blank.html") return false
        val answer = Uri.parse("?" + uri.fragment.orEmpty())
        val token = answer.getQueryParameter("access_token")
        finish(if (token != null) Activity.RESULT_OK else Activity.RESULT_CANCELED,
            Intent().putExtra("access_token", token).putExtra("error", answer.getQueryParameter("error")))
        return true
    }
}
