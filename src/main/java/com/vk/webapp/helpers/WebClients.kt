package com.vk.webapp.helpers

import android.webkit.WebView
import android.webkit.WebViewClient

/** The WebView client of the app's web screens. */
abstract class WebClients : WebViewClient() {
    /** Which kind of page the client serves; 0 is a mini-app page. */
    abstract fun getMode(): Int

    companion object {
        /** Lets the app's WebViews be inspected from a desktop debugger. */
        @JvmStatic
        fun setDebugEnabled(enabled: Boolean) {
            WebView.setWebContentsDebuggingEnabled(enabled)
        }
    }
}
