package com.vk.navigation

import android.content.Intent
import androidx.fragment.app.Fragment

/** Starts activities for a result through a fragment, so the result comes back to it. */
class ActivityLauncher private constructor(private val fragment: Fragment) {
    fun startActivityForResult(intent: Intent, requestCode: Int) {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, requestCode)
    }

    companion object {
        @JvmStatic
        fun from(fragment: Fragment) = ActivityLauncher(fragment)
    }
}
