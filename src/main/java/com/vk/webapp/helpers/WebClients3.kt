package com.vk.webapp.helpers

import android.webkit.WebView

object WebClients3 {
    /** Lets the app's WebViews be inspected from a desktop debugger. */
    @JvmStatic
    fun setDebugEnabled(enabled: Boolean) {
        WebView.setWebContentsDebuggingEnabled(enabled)
    }
}
