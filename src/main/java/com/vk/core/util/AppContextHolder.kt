package com.vk.core.util

import android.content.Context

/** The application context, set by the Application before anything else runs. */
object AppContextHolder {
    lateinit var context: Context
}
