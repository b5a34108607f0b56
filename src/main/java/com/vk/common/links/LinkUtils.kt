/*
 * Opens a link with an ACTION_VIEW intent from any context, and shows a toast instead of throwing
 * when no installed app can handle it.
 */
package com.vk.common.links

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dalsaza.lite.R
import com.vk.core.util.ToastUtils

object LinkUtils {
    /** Opens the link in the app that handles it, or says that none does. */
    @JvmStatic
    fun openUrl(context: Context?, url: String) {
        // A null context opens nothing and shows no toast.
        if (context == null) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starting an activity from outside an Activity requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast(R.string.core_activity_not_found)
        }
    }
}
