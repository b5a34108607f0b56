package com.vk.core.util

import android.app.Application
import android.os.StrictMode
import common.core.utils.build.BuildInfo

object DebugUtils {
    /** Outside release builds, logs what the main thread should not do (disk and network work). */
    @JvmStatic
    fun init(application: Application) {
        if (!BuildInfo.isRelease()) {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
        }
    }
}
