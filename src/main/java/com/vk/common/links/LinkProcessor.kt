package com.vk.common.links

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dalsaza.lite.ActivityUtils

object LinkProcessor {
    /** Opens [url] in the app that handles it (the browser for web links); false when none can. */
    @JvmStatic
    fun process(context: Context, url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            if (context is Activity) ActivityUtils.showActivityNotFound(context, false)
            false
        }
    }
}
