package com.vk.sharing

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Sharing a link through the apps of the system. */
class Sharing private constructor(private val context: Context) {
    fun share(link: String) {
        val chooser = Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link), null)
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    companion object {
        @JvmStatic
        fun from(context: Context): Sharing = Sharing(context)
    }
}
