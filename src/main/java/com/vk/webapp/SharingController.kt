package com.vk.webapp

import android.app.Activity
import android.content.Intent
import com.vk.navigation.ActivityLauncher
import com.vk.webapp.bridges.AndroidBridge
import org.json.JSONObject

/** Lets the user pick a file to hand to the page; the page gets its URI or a failure. */
class SharingController(private val bridgeProvider: () -> AndroidBridge) {
    private var released = false

    fun start(launcher: ActivityLauncher, mimeType: String, requestCode: Int) {
        released = false
        launcher.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType), requestCode)
    }

    /** [extra] fields go along with the picked file. */
    fun onActivityResult(resultCode: Int, data: Intent?, extra: JSONObject?) {
        if (released) return
        val uri = data?.data
        if (resultCode == Activity.RESULT_OK && uri != null) {
            bridgeProvider().postEvent("VKWebAppOpenFileResult", (extra ?: JSONObject()).put("uri", uri.toString()))
        } else {
            bridgeProvider().postEvent("VKWebAppOpenFileFailed", JSONObject())
        }
    }

    /** The screen's view is gone: later results are not sent. */
    fun release() {
        released = true
    }
}
